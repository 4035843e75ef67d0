package com.example.mymod.YingJie.appearance;

/**
 * The four colours (0xRRGGBB) of a Ying Jie style. Style 0 and any unknown style get the built-in
 * jade palette of the ascension renderer.
 */
public record YingJieAppearanceTheme(int primary, int secondary, int accent, int shadow) {
    private static final YingJieAppearanceTheme[] THEMES = {
            new YingJieAppearanceTheme(0xB8FFE2, 0x77F6D0, 0xFFE46B, 0x12362B),
            // cultivator: pine green and paper white
            new YingJieAppearanceTheme(0x9FE6C4, 0x5FAF8E, 0xF2F7E8, 0x0E241C),
            // arcanist: violet and indigo
            new YingJieAppearanceTheme(0xC6A4FF, 0x7C6BE0, 0xF4E9FF, 0x1A1233),
            // stargazer: night blue and starlight
            new YingJieAppearanceTheme(0xA9C8FF, 0x5A74C8, 0xFFF2C2, 0x0C1228),
            // white_jade_capital: white jade and gold
            new YingJieAppearanceTheme(0xF3F7EE, 0xC9D8C4, 0xE8C76A, 0x23261F),
            // shangqing: azure cloud
            new YingJieAppearanceTheme(0x9EE8FF, 0x4FA9D6, 0xFFE6A8, 0x0A1C2A)
    };

    public static YingJieAppearanceTheme of(final int style) {
        return THEMES[style >= 0 && style < THEMES.length ? style : 0];
    }
}
