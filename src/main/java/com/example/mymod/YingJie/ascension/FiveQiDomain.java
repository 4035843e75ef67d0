package com.example.mymod.YingJie.ascension;

/**
 * The five-qi domain of Ying Jie's ascension: five spears, one per qi colour.
 */
public final class FiveQiDomain {
    private FiveQiDomain() {
    }

    /**
     * The five qi, ids 0..4 in the order of the HUD's qi track (and of collectedQiMask's bits).
     */
    public enum QiColor {
        GREEN(0, 0x74D4A8),
        RED(1, 0xF07A67),
        YELLOW(2, 0xE8CA63),
        WHITE(3, 0xE6EDF2),
        BLACK(4, 0x747F9C);

        private final int id;
        private final int rgb;

        QiColor(int id, int rgb) {
            this.id = id;
            this.rgb = rgb;
        }

        public int id() {
            return id;
        }

        /**
         * 0xRRGGBB.
         */
        public int rgb() {
            return rgb;
        }

        /**
         * Any id outside 0..3 reads as BLACK, as the HUD's table does.
         */
        public static QiColor byId(int id) {
            return switch (id) {
                case 0 -> GREEN;
                case 1 -> RED;
                case 2 -> YELLOW;
                case 3 -> WHITE;
                default -> BLACK;
            };
        }
    }
}
