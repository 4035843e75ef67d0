package com.example.mymod.yukong;

/**
 * The yaw a stride locks. The same capture runs on the server and in the client's prediction.
 */
public final class YukongDirectionPolicy {
    private YukongDirectionPolicy() {}

    /** The facing yaw wrapped into [-180, 180), the same direction as the raw yaw. */
    public static float capture(float yRotDegrees) {
        float wrapped = yRotDegrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }
}
