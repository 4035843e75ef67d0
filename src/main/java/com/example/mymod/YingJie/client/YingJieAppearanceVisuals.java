/*
 * Draws the five alternate appearance styles, numbered 1 to 5, for four effects: LuoZhaoXing,
 * BingJie, a combo attack, and XuanDu spear. Each public entry point first rejects styles outside
 * 1..5. It then takes its colours from YingJieAppearanceTheme.of(style) and hands off to a
 * composer for that style. The composers build shapes from shared primitives, and each primitive
 * ends in vertex() calls that write four-vertex position-colour quads into one buffer. Sigil
 * textures use RenderTypes cached by the static initializer and are drawn as tinted quads with a
 * fixed light value. Motion comes only from the age, time and progress arguments, so the texture
 * tables are the only state kept between calls.
 */
package com.example.mymod.YingJie.client;

import com.example.mymod.YingJie.appearance.YingJieAppearanceTheme;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class YingJieAppearanceVisuals {
    /**
     * Namespace of every sigil texture built below, so each texture must exist under
     * textures/effect/ying_jie/ in that namespace.
     */
    private static final String FANTASYWEAPONS_MODID = "fantasyweapons";

    /**
     * Folder names indexed by style number. The loop below starts at style 1, so index 0 never
     * forms a path.
     */
    private static final String[] FAMILY_PATHS = {
            "", "cultivator", "arcanist", "stargazer", "white_jade_capital", "shangqing"
    };
    /**
     * Sized 6 by 6 so that style and slot can index the table directly. Only styles 1..5 and slots
     * 2..5 are filled; every other cell stays null, and the range checks in sigilType and
     * sigilTexture stop those nulls from escaping.
     */
    private static final ResourceLocation[][] SIGILS = new ResourceLocation[6][6];
    /**
     * One RenderType per texture, built once here so that rendering each frame reuses it instead
     * of creating a new type.
     */
    private static final RenderType[][] SIGIL_TYPES = new RenderType[6][6];
    /**
     * Passed as the packed light value of every sigil vertex, whatever the light level at the
     * effect's position.
     */
    private static final int FULL_BRIGHT = 15728880;

    static {
        // Fills 20 cells. For example, style 3 and slot 4 give the path
        // textures/effect/ying_jie/stargazer/slot4/sigil.png in the fantasyweapons namespace.
        for (int style = 1; style <= 5; style++) {
            for (int slot = 2; slot <= 5; slot++) {
                ResourceLocation texture = new ResourceLocation(FANTASYWEAPONS_MODID,
                        "textures/effect/ying_jie/" + FAMILY_PATHS[style] + "/slot" + slot + "/sigil.png");
                SIGILS[style][slot] = texture;
                // The render type is built from the texture it will sample. Each sigil quad later
                // fetches its own buffer for this type.
                SIGIL_TYPES[style][slot] = RenderType.m_234338_(texture);
            }
        }
    }

    /**
     * Static helpers only; no instance is ever created.
     */
    private YingJieAppearanceVisuals() {
    }

    /**
     * Returns null for any style outside 1..5 or any slot outside 2..5. Every sigil renderer in
     * this class treats null as "draw nothing".
     */
    public static RenderType sigilType(int style, int slot) {
        return validAlternate(style) && slot >= 2 && slot <= 5 ? SIGIL_TYPES[style][slot] : null;
    }

    /**
     * Applies the same style and slot ranges as sigilType, so both lookups agree on which pairs
     * exist.
     */
    public static ResourceLocation sigilTexture(int style, int slot) {
        return validAlternate(style) && slot >= 2 && slot <= 5 ? SIGILS[style][slot] : null;
    }

    /**
     * Builds the LuoZhaoXing shape along the pose's local Z axis, with the blade toward +Z and the
     * tail toward -Z. Afterwards it adds one pair of spinning sigils for the style. The guided
     * flag only changes styles 2, 3 and 4: more cage rings, an extra constellation ring, and more
     * gaps in the jade ring.
     */
    public static void renderLuoZhaoXing(PoseStack poseStack, MultiBufferSource buffers, int style, float age, boolean guided) {
        if (!validAlternate(style)) {
            return;
        }
        YingJieAppearanceTheme theme = YingJieAppearanceTheme.of(style);
        // The line buffer and the matrix are both taken once, at the start. All line geometry
        // therefore uses the pose as it stood on entry, while the sigil pass afterwards pushes its
        // own poses.
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Breathing scale between 0.965 and 1.035. For example, when age * 0.34 is π/2 the sine is
        // 1 and pulse is 1.035. It scales only the sigil size.
        float pulse = 1.0F + Mth.m_14031_(age * 0.34F) * 0.035F;

        // These four values stay zero until a case sets them. Each case from 1 to 5 sets a
        // positive size; because of the style check above, the default branch is never reached.
        float sigilZ = 0.0F;
        float sigilSize = 0.0F;
        float sigilSpin = 0.0F;
        float sigilAlpha = 0.0F;
        switch (style) {
            case 1 -> {
                // 答玄斩邪·卧符：剑身菱体、断环与两条符尾。
                drawDiamond(lines, matrix, -2.70F, 0.018F, 2.70F, 0.060F, theme.primary(), 0.42F);
                drawDiamond(lines, matrix, -1.16F, 0.060F, 1.70F, 0.090F, theme.shadow(), 0.96F);
                // Blade tip segment from z 0.52 to 1.62, narrowing from 0.180 to 0.012 so it ends
                // in a point.
                drawDiamond(lines, matrix, 0.52F, 0.180F, 1.10F, 0.012F, theme.primary(), 0.96F);
                drawDiamond(lines, matrix, 0.62F, 0.065F, 0.93F, 0.006F, theme.accent(), 0.84F);
                // A ring of 16 slots with every fifth slot removed, centred at z -0.44. It turns
                // slowly as age grows.
                drawBrokenLocalRing(lines, matrix, -0.44F, 0.34F, 0.025F, age * 0.014F, 16, 5, theme.secondary(), 0.62F);
                drawTalismanTail(lines, matrix, age, theme);
                // The spin value is later given in degrees to a rotation about the local Z axis,
                // so 0.18 means 0.18 degrees per unit of age.
                sigilZ = -0.48F; sigilSize = 0.52F * pulse; sigilSpin = age * 0.18F; sigilAlpha = 0.72F;
            }
            case 2 -> {
                // 奥阙四相锁·卧锁：秘术长针与旋转锁环、相位宝石。
                drawDiamond(lines, matrix, -3.15F, 0.006F, 3.60F, 0.095F, theme.primary(), 0.30F);
                drawDiamond(lines, matrix, -1.38F, 0.055F, 2.03F, 0.065F, theme.accent(), 0.98F);
                drawDiamond(lines, matrix, 0.60F, 0.220F, 1.20F, 0.008F, theme.primary(), 0.94F);
                drawArcaneCage(lines, matrix, age, guided, theme);
                sigilZ = -0.76F; sigilSize = 0.68F * pulse; sigilSpin = -age * 0.42F; sigilAlpha = 0.86F;
            }
            case 3 -> {
                // 仪坤源枢·卧枢：星位长矛与反向旋转的断环。
                drawConstellationSpear(lines, matrix, age, guided, theme);
                drawBrokenLocalRing(lines, matrix, -0.62F, 0.53F, 0.018F, -age * 0.016F, 24, 7, theme.accent(), 0.52F);
                sigilZ = -0.64F; sigilSize = 0.74F * pulse; sigilSpin = age * 0.12F; sigilAlpha = 0.82F;
            }
            case 4 -> {
                // 素阙行权斩·卧诏：玉诏长矛。
                drawJadeEdictSpear(lines, matrix, age, guided, theme);
                sigilZ = -0.58F; sigilSize = 0.80F * pulse; sigilSpin = age * 0.08F; sigilAlpha = 0.90F;
            }
            case 5 -> {
                // 上清碧霄封门·开符：长针与螺旋流符。
                drawDiamond(lines, matrix, -3.30F, 0.004F, 3.92F, 0.050F, theme.primary(), 0.22F);
                drawDiamond(lines, matrix, -1.48F, 0.035F, 2.16F, 0.040F, theme.accent(), 0.98F);
                drawDiamond(lines, matrix, 0.64F, 0.150F, 1.16F, 0.004F, theme.primary(), 0.96F);
                drawFlowingScript(lines, matrix, age, theme);
                sigilZ = -0.68F; sigilSize = 0.62F * pulse; sigilSpin = -age * 0.10F; sigilAlpha = 0.76F;
            }
            default -> { }
        }
        // A zero size means no case ran. Any positive size draws the two sigil layers for the
        // style.
        if (sigilSize > 0.0F) {
            renderLuoZhaoXingSigils(poseStack, buffers, style, age, sigilZ, sigilSize, sigilSpin, sigilAlpha);
        }
    }

    /**
     * Draws a domain centred at center. It fades in over the first 12% of progress and out over
     * the last 22%. The radius grows with layers, and the camera's squared distance selects
     * between denser and lighter geometry.
     */
    public static void renderBingJie(PoseStack poseStack, MultiBufferSource.BufferSource buffers, Vec3 center,
                                     int style, int layers, float progress, float time, double cameraDistanceSqr) {
        if (!validAlternate(style)) {
            return;
        }
        YingJieAppearanceTheme theme = YingJieAppearanceTheme.of(style);
        // Example: progress 0.06 gives 0.06 / 0.12 = 0.5, which smooth() maps to 0.5. Progress
        // 0.12 and above gives a full fade-in.
        float intro = smooth(Mth.m_14036_(progress / 0.12F, 0.0F, 1.0F));
        // Example: progress 0.89 gives (0.89 - 0.78) / 0.22 = 0.5, so outro is 0.5. At progress
        // 1.0 the outro, and with it all geometry, reaches zero.
        float outro = 1.0F - smooth(Mth.m_14036_((progress - 0.78F) / 0.22F, 0.0F, 1.0F));
        float alpha = intro * outro;
        // Layers count up to 10 and no further. For example, 3 layers give 7.2 + 0.54 = 7.74, and
        // 10 or more give 9.0.
        float radius = 7.2F + Math.min(10, layers) * 0.18F;
        // Compared with 72 * 72 = 5184, so the camera is "near" within 72 blocks. Each domain
        // composer then uses larger segment, seal or star counts.
        boolean near = cameraDistanceSqr < 72.0 * 72.0;

        // The pose pushed here is popped at the end of the method, so the translation to the
        // domain centre does not reach the caller. The small Y lift keeps the ground layers just
        // above the surface.
        poseStack.m_85836_();
        poseStack.m_85837_(center.f_82479_, center.f_82480_ + 0.035D, center.f_82481_);
        // The sigils are drawn before the line geometry. The matrix used for the lines is read
        // only after the translation, so the domain composers work relative to the centre.
        renderBingJieSigils(poseStack, buffers, style, radius, time, alpha);
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        switch (style) {
            case 1 -> drawCultivatorDomain(lines, matrix, radius, time, alpha, theme, near);
            case 2 -> drawArcanistDomain(lines, matrix, radius, time, alpha, theme, near);
            case 3 -> drawStargazerDomain(lines, matrix, radius, time, alpha, theme, near);
            case 4 -> drawJadeCapitalDomain(lines, matrix, radius, time, alpha, theme, near);
            case 5 -> drawShangqingDomain(lines, matrix, radius, time, alpha, theme, near);
            default -> { }
        }
        poseStack.m_85849_();
    }

    /**
     * Draws one combo step, with step 0 and 1 as slashes, 2 as a thrust, and 3 as the finisher.
     * The origin is projected onto a flattened forward axis, and progress drives both the reveal
     * and the fade.
     */
    public static void renderCombo(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, int style, int step,
                                   Vec3 origin, Vec3 direction, float reach, float progress, long seed) {
        if (!validAlternate(style)) {
            return;
        }
        YingJieAppearanceTheme theme = YingJieAppearanceTheme.of(style);
        // Forward is the direction flattened onto the ground. Right is forward turned 90 degrees
        // in the XZ plane: forward (0,0,1) gives right (-1,0,0).
        Vec3 forward = horizontal(direction);
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        // The finisher reveals over 27% of progress and the other steps over 22%. Example: step 0
        // at progress 0.11 gives 0.11 / 0.22 = 0.5, so reveal is 0.5.
        float reveal = smooth(Mth.m_14036_(progress / (step == 3 ? 0.27F : 0.22F), 0.0F, 1.0F));
        // Fading begins at progress 0.46 and reaches zero at 1.0. Example: progress 0.73 gives
        // 0.27 / 0.54 = 0.5, so fade is 0.5.
        float fade = 1.0F - smooth(Mth.m_14036_((progress - 0.46F) / 0.54F, 0.0F, 1.0F));
        Vec3 center = origin.m_82549_(forward.m_82490_(step == 3 ? 3.55D : 2.35D)).m_82520_(0.0D, step == 3 ? 1.72D : 1.00D, 0.0D);
        // Fade is passed on as the overall alpha. Step 1 is the only step drawn with reverse set,
        // so it sweeps the opposite way to step 0.
        drawOriginalGradeCombo(consumer, matrix, camera, style, step, origin, center, forward, right,
                reach, step == 1, progress, reveal, theme, fade);
    }

    /**
     * Draws the spear along local Z, from about z -3 to the tip near +4.5, together with its
     * decoration for the style. Embedded adds a ring coloured by qiRgb and makes the rear sigils
     * larger and brighter.
     */
    public static void renderXuanDuSpear(PoseStack poseStack, MultiBufferSource buffers, int style, float age, boolean embedded, int qiRgb) {
        if (!validAlternate(style)) {
            return;
        }
        YingJieAppearanceTheme theme = YingJieAppearanceTheme.of(style);
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Only style 1's dark core uses coreAlpha. The other styles keep fixed alphas whether
        // embedded or not.
        float coreAlpha = embedded ? 0.90F : 1.0F;

        switch (style) {
            case 1 -> {
                // Core from z -2.95 to 3.35 with a constant half-size of 0.075, so it forms a
                // straight shaft rather than a taper.
                drawDiamond(lines, matrix, -2.95F, 0.075F, 6.30F, 0.075F, theme.shadow(), coreAlpha);
                drawDiamond(lines, matrix, -2.82F, 0.028F, 6.12F, 0.030F, theme.primary(), 0.94F);
                // Spearhead from z 2.92 to 4.20, narrowing from 0.250 to 0.006.
                drawDiamond(lines, matrix, 2.92F, 0.250F, 1.28F, 0.006F, theme.primary(), 0.98F);
                drawTalismanBands(lines, matrix, age, theme);
            }
            case 2 -> {
                drawDiamond(lines, matrix, -3.12F, 0.090F, 6.72F, 0.090F, theme.primary(), 0.64F);
                drawDiamond(lines, matrix, -2.98F, 0.034F, 6.55F, 0.035F, theme.accent(), 0.98F);
                drawDiamond(lines, matrix, 3.02F, 0.290F, 1.42F, 0.005F, theme.primary(), 0.96F);
                drawSpearOrrery(lines, matrix, age, theme);
            }
            case 3 -> {
                drawDiamond(lines, matrix, -3.15F, 0.055F, 6.68F, 0.055F, theme.primary(), 0.88F);
                drawDiamond(lines, matrix, 2.98F, 0.240F, 1.36F, 0.004F, theme.accent(), 0.98F);
                drawSpearConstellation(lines, matrix, age, theme);
            }
            case 4 -> {
                drawDiamond(lines, matrix, -3.10F, 0.130F, 6.55F, 0.130F, theme.primary(), 0.76F);
                drawDiamond(lines, matrix, -2.98F, 0.052F, 6.38F, 0.052F, theme.accent(), 0.98F);
                drawDiamond(lines, matrix, 2.96F, 0.360F, 1.56F, 0.006F, theme.primary(), 1.00F);
                drawJadeSpearGuard(lines, matrix, age, theme);
            }
            case 5 -> {
                drawDiamond(lines, matrix, -3.20F, 0.052F, 6.74F, 0.052F, theme.primary(), 0.80F);
                drawDiamond(lines, matrix, -3.05F, 0.020F, 6.56F, 0.020F, theme.accent(), 1.00F);
                drawDiamond(lines, matrix, 3.06F, 0.220F, 1.38F, 0.003F, theme.primary(), 0.98F);
                drawShangqingSpearScript(lines, matrix, age, theme);
            }
            default -> { }
        }
        // The gap period is style + 3, so style 1 removes every fourth slot and style 5 every
        // eighth. The ring takes the caller's qiRgb instead of a theme colour.
        if (embedded) {
            drawBrokenLocalRing(lines, matrix, -2.82F, 0.52F, 0.024F, age * 0.018F, 28, style + 3, qiRgb, 0.72F);
        }
        // Slot 4 sigils sit just behind the rear of the shaft, near z -2.84.
        renderXuanDuSigils(poseStack, buffers, style, age, embedded);
    }

    /**
     * Draws two slot-2 sigils for each style. The outer one takes the given size and rotation; the
     * inner one is smaller and fainter, turns the other way, and sits slightly further toward -Z
     * so the two quads do not share a plane.
     */
    private static void renderLuoZhaoXingSigils(PoseStack poseStack, MultiBufferSource buffers,
                                                 int style, float age, float z, float size, float rotation, float alpha) {
        // A second breathing factor between 0.965 and 1.035, on a slower cycle than the pulse in
        // renderLuoZhaoXing. Only styles 2 and 3 use it.
        float breath = 1.0F + Mth.m_14031_(age * 0.22F) * 0.035F;
        switch (style) {
            case 1 -> {
                // 卧剑符：窄长主符与反向慢转的内符。
                renderLocalSigil(poseStack, buffers, style, 2, z, size * 0.76F, size * 1.18F, rotation, alpha * 0.78F);
                renderLocalSigil(poseStack, buffers, style, 2, z - 0.018F, size * 0.42F, size * 0.72F, -rotation * 0.55F, alpha * 0.42F);
            }
            case 2 -> {
                // 奥阙法阵：主阵随呼吸缩放，内阵反向快转。
                renderLocalSigil(poseStack, buffers, style, 2, z, size * breath, size * breath, rotation, alpha);
                renderLocalSigil(poseStack, buffers, style, 2, z - 0.020F, size * 0.52F, size * 0.52F, -rotation * 1.45F, alpha * 0.54F);
            }
            case 3 -> {
                // 天星命盘：大盘随呼吸缩放，内封反向慢转。
                renderLocalSigil(poseStack, buffers, style, 2, z, size * breath, size * breath, rotation, alpha * 0.90F);
                renderLocalSigil(poseStack, buffers, style, 2, z - 0.022F, size * 0.43F, size * 0.43F, -rotation * 0.72F, alpha * 0.50F);
            }
            case 4 -> {
                // 圣旨主符略放大，内封反向慢转。
                renderLocalSigil(poseStack, buffers, style, 2, z, size * 1.04F, size * 1.04F, rotation, alpha * 0.92F);
                renderLocalSigil(poseStack, buffers, style, 2, z - 0.024F, size * 0.48F, size * 0.48F, -rotation * 0.35F, alpha * 0.48F);
            }
            case 5 -> {
                // 天门封符：扁平门符与等速反转的内符。
                renderLocalSigil(poseStack, buffers, style, 2, z, size * 1.12F, size * 0.78F, rotation, alpha * 0.80F);
                renderLocalSigil(poseStack, buffers, style, 2, z - 0.018F, size * 0.56F, size * 0.42F, -rotation, alpha * 0.40F);
            }
            default -> { }
        }
    }

    /**
     * Lays two ground sigils under the domain. The outer one turns according to rotationFor; the
     * inner one is lifted slightly and counter-rotates.
     */
    private static void renderBingJieSigils(PoseStack poseStack, MultiBufferSource buffers,
                                             int style, float radius, float time, float alpha) {
        float rotation = rotationFor(style, time);
        // Slow scale between 0.942 and 0.978. The sigil is therefore always a little smaller than
        // the value passed in.
        float pulse = 0.96F + Mth.m_14031_(time * 0.025F) * 0.018F;
        // Size is the full width of the quad. A domain of radius 9 gets a sigil about 8.6 across,
        // which reaches roughly half the radius from the centre.
        renderGroundSigil(poseStack, buffers, style, 2, radius * pulse, rotation, alpha * 0.76F);

        poseStack.m_85836_();
        // The inner sigil is lifted 0.010 so the two textures do not lie in the same plane.
        poseStack.m_85837_(0.0D, 0.010D, 0.0D);
        float innerScale = switch (style) {
            case 4 -> 0.68F;
            case 1 -> 0.56F;
            case 2 -> 0.62F;
            case 3 -> 0.48F;
            case 5 -> 0.58F;
            default -> 0.60F;
        };
        // Example: style 2 at time 10 gives rotation 4.2, so the inner angle is -5.712 + 0.5 =
        // -5.212 degrees. Style 4 gets no time term, and rotationFor returns 0 for it, so both of
        // its sigils stay still.
        renderGroundSigil(poseStack, buffers, style, 2, radius * innerScale, -rotation * 1.36F + (style == 4 ? 0.0F : time * 0.050F), alpha * 0.32F);
        poseStack.m_85849_();
    }

    /**
     * The rear sigil pair for the spear. Embedded makes it 0.84 wide at alpha 0.70 instead of 0.56
     * wide at alpha 0.34.
     */
    private static void renderXuanDuSigils(PoseStack poseStack, MultiBufferSource buffers, int style, float age, boolean embedded) {
        float alpha = embedded ? 0.70F : 0.34F;
        float size = embedded ? 0.84F : 0.56F;
        // Age times a rate for the style, in degrees. The inner quad turns 1.25 times as fast in
        // the opposite direction.
        float rotation = age * familyLocalRotation(style);
        renderLocalSigil(poseStack, buffers, style, 4, -2.84F, size, size, rotation, alpha);
        renderLocalSigil(poseStack, buffers, style, 4, -2.865F, size * 0.52F, size * 0.52F, -rotation * 1.25F, alpha * 0.46F);
    }

    /**
     * A ground ring, a fainter inner ring, upright seal strokes and a fence of posts, all built
     * around the domain centre.
     */
    private static void drawCultivatorDomain(VertexConsumer c, Matrix4f m, float radius, float time, float alpha,
                                             YingJieAppearanceTheme theme, boolean near) {
        drawGroundRing(c, m, radius, 0.035F, time * 0.004F, theme.shadow(), alpha * 0.84F, near ? 40 : 24, 7);
        drawGroundRing(c, m, radius * 0.68F, 0.022F, -time * 0.003F, theme.primary(), alpha * 0.46F, near ? 32 : 20, 5);
        // Eight seals near the camera, four otherwise, spaced evenly on 92% of the radius. The
        // slow phase drift turns the whole set.
        int seals = near ? 8 : 4;
        for (int i = 0; i < seals; i++) {
            float a = (float) Math.PI * 2.0F * i / seals + time * 0.002F;
            Vec3 base = new Vec3(Mth.m_14089_(a) * radius * 0.92F, 0.05D, Mth.m_14031_(a) * radius * 0.92F);
            // Heights cycle through 1.10, 1.35 and 1.60, following i % 3.
            drawVerticalStroke(c, m, base, 1.10F + (i % 3) * 0.25F, theme.primary(), alpha * 0.62F);
        }
        drawWardFence(c, m, radius, time * 0.0015F, near ? 10 : 6, theme, alpha);
    }

    /**
     * Two counter-rotating ground rings, floating nodes, a domed canopy, and a raised broken halo.
     */
    private static void drawArcanistDomain(VertexConsumer c, Matrix4f m, float radius, float time, float alpha,
                                           YingJieAppearanceTheme theme, boolean near) {
        int segments = near ? 48 : 28;
        drawGroundRing(c, m, radius, 0.045F, time * 0.009F, theme.primary(), alpha * 0.84F, segments, 0);
        drawGroundRing(c, m, radius * 0.72F, 0.025F, -time * 0.014F, theme.secondary(), alpha * 0.62F, segments, 5);
        int nodes = near ? 12 : 6;
        for (int i = 0; i < nodes; i++) {
            float a = (float) Math.PI * 2.0F * i / nodes + time * 0.006F;
            // Each node bobs 0.10 around a height of 0.18. Adding i to the phase keeps
            // neighbouring nodes out of step.
            Vec3 p = new Vec3(Mth.m_14089_(a) * radius * 0.80F, 0.18D + Mth.m_14031_(time * 0.05F + i) * 0.10D,
                    Mth.m_14031_(a) * radius * 0.80F);
            drawWorldDiamond(c, m, p, 0.14F, theme.accent(), alpha * 0.82F);
        }
        // A canopy 4.25 high with meridians every 30 or 60 degrees, followed by an unbroken halo
        // at height 2.15.
        drawBoundaryCanopy(c, m, radius, 4.25F, -time * 0.004F, near ? 12 : 6, theme.primary(), alpha * 0.48F, 0);
        drawBoundaryHalo(c, m, radius, 2.15F, time * 0.006F, near ? 40 : 24, theme.accent(), alpha * 0.40F, 0);
    }

    /**
     * Two ground rings, a fixed zigzag of stars joined by beams, and a raised constellation
     * boundary.
     */
    private static void drawStargazerDomain(VertexConsumer c, Matrix4f m, float radius, float time, float alpha,
                                            YingJieAppearanceTheme theme, boolean near) {
        int segments = near ? 40 : 24;
        drawGroundRing(c, m, radius, 0.026F, time * 0.002F, theme.primary(), alpha * 0.62F, segments, 4);
        drawGroundRing(c, m, radius * 0.56F, 0.018F, -time * 0.004F, theme.accent(), alpha * 0.42F, segments, 7);
        int stars = near ? 9 : 5;
        Vec3 previous = null;
        for (int i = 0; i < stars; i++) {
            float a = (float) Math.PI * 2.0F * i / stars + 0.42F;
            // Fixed radius fractions without randomness. For example, i = 1 gives 0.30 + 37 / 100
            // = 0.67, and i = 2 gives 74 % 55 = 19, so 0.49.
            float r = radius * (0.30F + ((i * 37) % 55) / 100.0F);
            Vec3 p = new Vec3(Mth.m_14089_(a) * r, 0.08D, Mth.m_14031_(a) * r);
            drawWorldDiamond(c, m, p, i % 3 == 0 ? 0.19F : 0.10F, theme.accent(), alpha * 0.82F);
            // The first star has no predecessor. The chain is left open, and the last star is not
            // joined back to the first.
            if (previous != null) {
                // The shared Vec3.f_82478_ constant, compared by identity, makes drawWorldBeam
                // widen the beam sideways from world up. The beam then lies flat instead of
                // turning toward the camera.
                drawWorldBeam(c, m, previous, p, 0.018F, theme.secondary(), alpha * 0.34F, Vec3.f_82478_);
            }
            previous = p;
        }
        drawConstellationBoundary(c, m, radius, time * 0.0015F, near ? 10 : 6, theme, alpha);
    }

    /**
     * Every phase is zero, so the rings and halo never turn; only the pillar heights change over
     * time.
     */
    private static void drawJadeCapitalDomain(VertexConsumer c, Matrix4f m, float radius, float time, float alpha,
                                              YingJieAppearanceTheme theme, boolean near) {
        drawGroundRing(c, m, radius, 0.055F, 0.0F, theme.secondary(), alpha * 0.86F, near ? 40 : 24, 8);
        drawGroundRing(c, m, radius * 0.78F, 0.025F, 0.0F, theme.primary(), alpha * 0.74F, near ? 32 : 20, 4);
        int pillars = near ? 10 : 6;
        for (int i = 0; i < pillars; i++) {
            float a = (float) Math.PI * 2.0F * i / pillars;
            Vec3 p = new Vec3(Mth.m_14089_(a) * radius * 0.96F, 0.04D, Mth.m_14031_(a) * radius * 0.96F);
            // Heights sway 0.28 around 3.20. The "+ i" term keeps each pillar out of step with its
            // neighbours.
            float height = 3.20F + Mth.m_14031_(time * 0.018F + i) * 0.28F;
            drawWorldBeam(c, m, p, p.m_82520_(0.0D, height, 0.0D), 0.055F,
                    (i % 2 == 0) ? theme.secondary() : theme.primary(), alpha * 0.54F, Vec3.f_82478_);
        }
        // The halo hangs at height 3.25 with every fourth segment left out.
        drawBoundaryHalo(c, m, radius, 3.25F, 0.0F, near ? 40 : 24, theme.secondary(), alpha * 0.48F, 4);
    }

    /**
     * One ground ring, then two or three spiral ribbons from near the centre outward, then rising
     * streams around the edge.
     */
    private static void drawShangqingDomain(VertexConsumer c, Matrix4f m, float radius, float time, float alpha,
                                            YingJieAppearanceTheme theme, boolean near) {
        drawGroundRing(c, m, radius, 0.022F, time * 0.003F, theme.primary(), alpha * 0.64F, near ? 44 : 24, 9);
        int ribbons = near ? 3 : 2;
        for (int ribbon = 0; ribbon < ribbons; ribbon++) {
            Vec3 previous = null;
            int points = near ? 28 : 16;
            for (int i = 0; i < points; i++) {
                // Point counts are 16 or 28, so the divisor points - 1 is never zero and p runs
                // from 0 to 1 inclusive.
                float p = (float) i / (points - 1);
                // Ribbon 0 winds 1.25 turns across its length and each further ribbon 0.18 more,
                // so the ribbons drift apart.
                float a = p * (float) Math.PI * 2.0F * (1.25F + ribbon * 0.18F) + time * (0.004F + ribbon * 0.001F);
                // Radius runs from 18% to 94% of the domain radius along the ribbon.
                float r = radius * (0.18F + p * 0.76F);
                // Height arches from 0.06 at both ends up to 0.26 in the middle, and higher for
                // later ribbons (0.34 for ribbon 1).
                Vec3 point = new Vec3(Mth.m_14089_(a) * r, 0.06D + Mth.m_14031_(p * (float) Math.PI) * (0.20D + ribbon * 0.08D),
                        Mth.m_14031_(a) * r);
                if (previous != null) {
                    drawWorldBeam(c, m, previous, point, 0.020F - ribbon * 0.003F,
                            ribbon == 0 ? theme.primary() : theme.secondary(), alpha * (0.62F - ribbon * 0.12F), Vec3.f_82478_);
                }
                previous = point;
            }
        }
        drawFlowingBoundary(c, m, radius, time, near ? 28 : 16, theme, alpha);
    }

    /**
     * Quarter-circle meridians rising from the ground ring to an apex above the centre. Every
     * fifth meridian, shifted by gapOffset, is left out.
     */
    private static void drawBoundaryCanopy(VertexConsumer c, Matrix4f m, float radius, float height, float phase,
                                           int meridians, int rgb, float alpha, int gapOffset) {
        int segments = 12;
        for (int meridian = 0; meridian < meridians; meridian++) {
            // Example with 12 meridians and gapOffset 0: meridians 4 and 9 are skipped and 10 are
            // drawn.
            if ((meridian + gapOffset) % 5 == 4) {
                continue;
            }
            float angle = phase + meridian * (float) Math.PI * 2.0F / meridians;
            Vec3 previous = null;
            for (int i = 0; i <= segments; i++) {
                float p = (float) i / segments;
                // The radius shrinks as the cosine while the height grows as the sine of the same
                // quarter angle. Each meridian goes from (radius, 0) at p = 0 to (0, height) at p
                // = 1.
                float r = radius * Mth.m_14089_(p * (float) Math.PI * 0.5F);
                Vec3 point = new Vec3(Mth.m_14089_(angle) * r, Mth.m_14031_(p * (float) Math.PI * 0.5F) * height,
                        Mth.m_14031_(angle) * r);
                if (previous != null) {
                    // The beam thins from 0.032 at the ground to 0.014 at the apex, and brightens
                    // from 58% to full alpha on the way up.
                    drawWorldBeam(c, m, previous, point, 0.014F + 0.018F * (1.0F - p), rgb,
                            alpha * (0.58F + p * 0.42F), Vec3.f_82478_);
                }
                previous = point;
            }
        }
    }

    /**
     * A raised horizontal ring of beams. The higher it sits, the further it pulls in, so it
     * matches the dome shape.
     */
    private static void drawBoundaryHalo(VertexConsumer c, Matrix4f m, float radius, float height, float phase,
                                         int segments, int rgb, float alpha, int gapPeriod) {
        // The fraction 1 - height / 8.8 is kept within 0.48..0.86. Example: height 2.15 gives
        // 0.756 and height 3.25 gives 0.631, while heights above about 4.6 stay at 0.48.
        float haloRadius = radius * Mth.m_14036_(1.0F - height / 8.8F, 0.48F, 0.86F);
        for (int i = 0; i < segments; i++) {
            // A gapPeriod of zero or less draws every segment. Otherwise each slot at a multiple
            // of gapPeriod minus one is skipped.
            if (gapPeriod > 0 && i % gapPeriod == gapPeriod - 1) {
                continue;
            }
            float a = phase + i * (float) Math.PI * 2.0F / segments;
            // Each beam covers 0.82 of its angular slot, leaving a small gap before the next one.
            float b = phase + (i + 0.82F) * (float) Math.PI * 2.0F / segments;
            drawWorldBeam(c, m, new Vec3(Mth.m_14089_(a) * haloRadius, height, Mth.m_14031_(a) * haloRadius),
                    new Vec3(Mth.m_14089_(b) * haloRadius, height, Mth.m_14031_(b) * haloRadius),
                    0.025F, rgb, alpha, Vec3.f_82478_);
        }
    }

    /**
     * Upright posts topped by diamonds, joined by sagging rails. The first loop draws every post
     * before the second loop draws the rails.
     */
    private static void drawWardFence(VertexConsumer c, Matrix4f m, float radius, float phase, int posts,
                                      YingJieAppearanceTheme theme, float alpha) {
        for (int i = 0; i < posts; i++) {
            Vec3 top = wardPostTop(radius, phase, posts, i);
            Vec3 base = new Vec3(top.f_82479_, 0.04D, top.f_82481_);
            drawWorldBeam(c, m, base, top, 0.026F, theme.primary(), alpha * 0.48F, Vec3.f_82478_);
            drawWorldDiamond(c, m, top, 0.085F, (i % 2 == 0) ? theme.accent() : theme.secondary(), alpha * 0.68F);
        }
        for (int i = 0; i < posts; i++) {
            Vec3 from = wardPostTop(radius, phase, posts, i);
            // The modulo wraps the last post to the first, so the rails form a closed loop.
            Vec3 to = wardPostTop(radius, phase, posts, (i + 1) % posts);
            // Each rail goes through its midpoint lowered by 0.22, so it sags in two straight
            // pieces.
            Vec3 sag = from.m_165921_(to, 0.5D).m_82520_(0.0D, -0.22D, 0.0D);
            drawWorldBeam(c, m, from, sag, 0.014F, theme.secondary(), alpha * 0.34F, Vec3.f_82478_);
            drawWorldBeam(c, m, sag, to, 0.014F, theme.secondary(), alpha * 0.34F, Vec3.f_82478_);
        }
    }

    /**
     * Post positions must come from one place so the posts and rails meet exactly. Heights step
     * through 1.18, 1.40 and 1.62 above the base of 0.04.
     */
    private static Vec3 wardPostTop(float radius, float phase, int posts, int index) {
        float angle = phase + index * (float) Math.PI * 2.0F / posts;
        float height = 1.18F + (index % 3) * 0.22F;
        return new Vec3(Mth.m_14089_(angle) * radius * 0.96F, 0.04D + height, Mth.m_14031_(angle) * radius * 0.96F);
    }

    /**
     * Boundary stars first, then the links between them, then a faint reverse-turning halo.
     */
    private static void drawConstellationBoundary(VertexConsumer c, Matrix4f m, float radius, float phase,
                                                  int stars, YingJieAppearanceTheme theme, float alpha) {
        for (int i = 0; i < stars; i++) {
            Vec3 point = constellationBoundaryPoint(radius, phase, stars, i);
            drawWorldDiamond(c, m, point, i % 3 == 0 ? 0.15F : 0.09F,
                    (i % 3 == 0) ? theme.accent() : theme.primary(), alpha * 0.78F);
        }
        for (int i = 0; i < stars; i++) {
            // Every third star skips its neighbour and joins the one after. The result is an
            // irregular web instead of a plain ring.
            int next = (i + ((i % 3 == 0) ? 2 : 1)) % stars;
            drawWorldBeam(c, m, constellationBoundaryPoint(radius, phase, stars, i),
                    constellationBoundaryPoint(radius, phase, stars, next),
                    0.013F, theme.secondary(), alpha * 0.28F, Vec3.f_82478_);
        }
        // The segment count is at least 24; for example, 10 stars give 40.
        drawBoundaryHalo(c, m, radius, 3.0F, -phase * 1.4F, Math.max(24, stars * 4), theme.accent(), alpha * 0.22F, 5);
    }

    private static Vec3 constellationBoundaryPoint(float radius, float phase, int stars, int index) {
        float angle = phase + index * (float) Math.PI * 2.0F / stars;
        // Because 5 equals 1 modulo 4, (index * 5) % 4 equals index % 4. Heights therefore cycle
        // 1.55, 2.13, 2.71 and 3.29.
        float height = 1.55F + ((index * 5) % 4) * 0.58F;
        return new Vec3(Mth.m_14089_(angle) * radius * 0.94F, height, Mth.m_14031_(angle) * radius * 0.94F);
    }

    /**
     * Three streams 120 degrees apart. Each winds 1.16 turns while rising from 0.28 to 3.78, so
     * they form helices around the edge.
     */
    private static void drawFlowingBoundary(VertexConsumer c, Matrix4f m, float radius, float time, int points,
                                            YingJieAppearanceTheme theme, float alpha) {
        for (int stream = 0; stream < 3; stream++) {
            Vec3 previous = null;
            for (int i = 0; i < points; i++) {
                float p = (float) i / (points - 1);
                // The later streams turn slightly faster with time, so the three slowly change
                // their spacing.
                float angle = time * (0.0028F + stream * 0.0004F) + stream * (float) Math.PI * 2.0F / 3.0F + p * (float) Math.PI * 2.0F * 1.16F;
                // The radius wobbles 3.5% around 91% of the domain radius.
                float r = radius * (0.91F + Mth.m_14031_(p * (float) Math.PI * 2.0F + stream) * 0.035F);
                // A rise of 3.5 along the stream, plus a ripple of 0.16 that is offset for each
                // stream.
                Vec3 point = new Vec3(Mth.m_14089_(angle) * r, 0.28D + p * 3.50D + Mth.m_14031_(p * (float) Math.PI * 3.0F + stream) * 0.16D,
                        Mth.m_14031_(angle) * r);
                if (previous != null) {
                    drawWorldBeam(c, m, previous, point, stream == 0 ? 0.025F : 0.017F,
                            stream == 0 ? theme.accent() : (stream == 1 ? theme.primary() : theme.secondary()),
                            alpha * (stream == 0 ? 0.46F : 0.30F), Vec3.f_82478_);
                }
                previous = point;
            }
        }
    }

    /**
     * Two mirrored strips trail behind the blade, from z -1.25 to -2.80, and widen from 0.05 to
     * 0.23 on each side.
     */
    private static void drawTalismanTail(VertexConsumer c, Matrix4f m, float age, YingJieAppearanceTheme theme) {
        for (int strip = 0; strip < 2; strip++) {
            float side = strip == 0 ? -1.0F : 1.0F;
            float lastX = side * 0.05F;
            float lastY = 0.0F;
            float lastZ = -1.25F;
            // Each step draws a beam from the last point to the new one, so the seven steps make
            // one connected strip.
            for (int i = 1; i <= 7; i++) {
                float p = i / 7.0F;
                float x = side * (0.05F + p * 0.18F) + Mth.m_14031_(age * 0.10F + i * 0.7F) * 0.025F;
                float y = Mth.m_14031_(age * 0.08F + i * 0.9F + strip) * 0.08F;
                float z = -1.25F - p * 1.55F;
                // Alpha falls from 0.72 toward 0.72 * 0.45 = 0.324 at the end of the strip.
                drawLocalBeam(c, m, lastX, lastY, lastZ, x, y, z, 0.025F, theme.primary(), (1.0F - p * 0.55F) * 0.72F);
                lastX = x;
                lastY = y;
                lastZ = z;
            }
        }
    }

    /**
     * Rings around the blade near z -0.62, three when guided and two otherwise, plus six orbiting
     * gems.
     */
    private static void drawArcaneCage(VertexConsumer c, Matrix4f m, float age, boolean guided, YingJieAppearanceTheme theme) {
        int rings = guided ? 3 : 2;
        for (int i = 0; i < rings; i++) {
            // Each further ring sits 0.28 further back, is 0.07 smaller, spins faster, and turns
            // the opposite way to its neighbour.
            drawBrokenLocalRing(c, m, -0.62F - i * 0.28F, 0.42F - i * 0.07F, 0.020F,
                    age * (0.035F + i * 0.015F) * (i % 2 == 0 ? 1 : -1), 24, 5 + i,
                    i == 0 ? theme.primary() : theme.secondary(), 0.74F - i * 0.10F);
        }
        // Six gems evenly spaced on radius 0.52 at z -0.67, turning slowly as age grows.
        for (int i = 0; i < 6; i++) {
            float a = (float) Math.PI * 2.0F * i / 6.0F + age * 0.018F;
            float x = Mth.m_14089_(a) * 0.52F;
            float y = Mth.m_14031_(a) * 0.52F;
            drawLocalDiamond(c, m, x, y, -0.67F, 0.065F, theme.accent(), 0.88F);
        }
    }

    /**
     * Six star nodes joined along the blade. Both end nodes sit on the axis; the four inner nodes
     * take fixed offsets from their index, so only the guided ring moves.
     */
    private static void drawConstellationSpear(VertexConsumer c, Matrix4f m, float age, boolean guided, YingJieAppearanceTheme theme) {
        float[] z = {-2.65F, -1.92F, -1.12F, -0.34F, 0.56F, 1.42F};
        float lastX = 0.0F;
        float lastY = 0.0F;
        for (int i = 0; i < z.length; i++) {
            // Fixed offsets of up to 0.12 in X and 0.10 in Y, the same every frame.
            float x = (i == 0 || i == z.length - 1) ? 0.0F : Mth.m_14031_(i * 2.37F) * 0.12F;
            float y = (i == 0 || i == z.length - 1) ? 0.0F : Mth.m_14089_(i * 1.91F) * 0.10F;
            if (i > 0) {
                drawLocalBeam(c, m, lastX, lastY, z[i - 1], x, y, z[i], 0.035F, theme.primary(), 0.86F);
            }
            drawLocalDiamond(c, m, x, y, z[i], i == z.length - 1 ? 0.16F : 0.075F,
                    (i % 2 == 0) ? theme.accent() : theme.secondary(), 0.96F);
            lastX = x;
            lastY = y;
        }
        // A thin point from z 1.34 to 2.04, just past the last node at 1.42.
        drawDiamond(c, m, 1.34F, 0.220F, 0.70F, 0.004F, theme.accent(), 0.98F);
        if (guided) {
            drawBrokenLocalRing(c, m, -0.52F, 0.60F, 0.018F, -age * 0.018F, 28, 8, theme.secondary(), 0.56F);
        }
    }

    /**
     * A sheath and core from z -2.92 to about 0.76, a spearhead, four guard arms, and a ring whose
     * gaps depend on guided.
     */
    private static void drawJadeEdictSpear(VertexConsumer c, Matrix4f m, float age, boolean guided, YingJieAppearanceTheme theme) {
        drawDiamond(c, m, -2.92F, 0.060F, 3.68F, 0.110F, theme.primary(), 0.72F);
        drawDiamond(c, m, -2.72F, 0.022F, 3.48F, 0.035F, theme.accent(), 0.98F);
        drawDiamond(c, m, 0.72F, 0.280F, 1.24F, 0.006F, theme.primary(), 1.0F);
        for (int i = 0; i < 4; i++) {
            float a = i * (float) Math.PI * 0.5F;
            float x = Mth.m_14089_(a);
            float y = Mth.m_14031_(a);
            // The arms point along +X, +Y, -X and -Y, reaching from radius 0.12 out to 0.48, and
            // lean forward from z 0.62 to 0.70.
            drawLocalBeam(c, m, x * 0.12F, y * 0.12F, 0.62F, x * 0.48F, y * 0.48F, 0.70F, 0.055F, theme.secondary(), 0.88F);
        }
        drawBrokenLocalRing(c, m, -0.58F, 0.54F, 0.030F, age * 0.006F, 20, guided ? 7 : 5, theme.secondary(), 0.72F);
    }

    /**
     * Two helices half a turn apart. Each winds 1.65 turns from z -2.72 to 1.48.
     */
    private static void drawFlowingScript(VertexConsumer c, Matrix4f m, float age, YingJieAppearanceTheme theme) {
        for (int ribbon = 0; ribbon < 2; ribbon++) {
            float phase = ribbon * (float) Math.PI;
            float lastX = 0.0F;
            float lastY = 0.0F;
            float lastZ = -2.72F;
            for (int i = 1; i <= 18; i++) {
                float p = i / 18.0F;
                float angle = phase + p * (float) Math.PI * 2.0F * 1.65F + age * 0.045F;
                // The radius swells from 0 at both ends to 0.20 in the middle. The first point
                // therefore meets the starting point (0, 0, -2.72) exactly.
                float radius = Mth.m_14031_(p * (float) Math.PI) * 0.20F;
                float x = Mth.m_14089_(angle) * radius;
                float y = Mth.m_14031_(angle) * radius;
                // Linear interpolation of z over the helix's length.
                float z = Mth.m_14179_(p, -2.72F, 1.48F);
                drawLocalBeam(c, m, lastX, lastY, lastZ, x, y, z, 0.018F,
                        ribbon == 0 ? theme.primary() : theme.secondary(), 0.62F);
                lastX = x;
                lastY = y;
                lastZ = z;
            }
        }
    }

    /**
     * Five thin rings along the shaft, at z -2.15, -1.03, 0.09, 1.21 and 2.33. Neighbouring rings
     * turn in opposite directions, and the middle ring uses the secondary colour.
     */
    private static void drawTalismanBands(VertexConsumer c, Matrix4f m, float age, YingJieAppearanceTheme theme) {
        for (int band = 0; band < 5; band++) {
            float z = -2.15F + band * 1.12F;
            drawBrokenLocalRing(c, m, z, 0.21F, 0.027F, age * 0.008F * (band % 2 == 0 ? 1 : -1),
                    12, 4, band == 2 ? theme.secondary() : theme.primary(), 0.74F);
        }
    }

    /**
     * Three stacked rings near the shaft's centre, each larger than the last. The middle ring
     * turns the opposite way.
     */
    private static void drawSpearOrrery(VertexConsumer c, Matrix4f m, float age, YingJieAppearanceTheme theme) {
        for (int ring = 0; ring < 3; ring++) {
            drawBrokenLocalRing(c, m, -0.25F + ring * 0.16F, 0.46F + ring * 0.09F, 0.020F,
                    age * (0.020F + ring * 0.010F) * (ring == 1 ? -1 : 1), 28, 6 + ring,
                    ring == 0 ? theme.primary() : theme.secondary(), 0.62F);
        }
    }

    /**
     * Seven stars spread from z -2.40 to 2.52. Their angles step by 2.13 radians, so they scatter
     * around the shaft, and the whole set turns slowly.
     */
    private static void drawSpearConstellation(VertexConsumer c, Matrix4f m, float age, YingJieAppearanceTheme theme) {
        for (int star = 0; star < 7; star++) {
            float z = -2.40F + star * 0.82F;
            float a = star * 2.13F + age * 0.008F;
            drawLocalDiamond(c, m, Mth.m_14089_(a) * 0.18F, Mth.m_14031_(a) * 0.18F, z,
                    (star % 3 == 0) ? 0.10F : 0.055F, (star % 2 == 0) ? theme.accent() : theme.primary(), 0.90F);
        }
    }

    /**
     * Two mirrored arms on the X axis. Each goes out to 0.68 and then back in to 0.44 near the
     * spearhead.
     */
    private static void drawJadeSpearGuard(VertexConsumer c, Matrix4f m, float age, YingJieAppearanceTheme theme) {
        for (int side = -1; side <= 1; side += 2) {
            drawLocalBeam(c, m, side * 0.12F, 0.0F, 2.82F, side * 0.68F, 0.0F, 3.08F, 0.065F, theme.secondary(), 0.94F);
            drawLocalBeam(c, m, side * 0.68F, 0.0F, 3.08F, side * 0.44F, 0.0F, 3.44F, 0.050F, theme.primary(), 0.84F);
        }
        drawBrokenLocalRing(c, m, 2.92F, 0.48F, 0.026F, age * 0.006F, 24, 8, theme.secondary(), 0.66F);
    }

    /**
     * Three strands 120 degrees apart. Each makes one full turn along the whole shaft, from z
     * -2.72 to 3.10.
     */
    private static void drawShangqingSpearScript(VertexConsumer c, Matrix4f m, float age, YingJieAppearanceTheme theme) {
        for (int strand = 0; strand < 3; strand++) {
            float phase = strand * (float) Math.PI * 2.0F / 3.0F;
            float lastX = Mth.m_14089_(phase) * 0.12F;
            float lastY = Mth.m_14031_(phase) * 0.12F;
            float lastZ = -2.72F;
            for (int i = 1; i <= 12; i++) {
                float p = i / 12.0F;
                float a = phase + p * (float) Math.PI * 2.0F + age * 0.012F;
                // The radius goes from 0.12 at the ends to 0.20 in the middle, so the strands
                // start exactly at the points set before the loop.
                float r = 0.12F + Mth.m_14031_(p * (float) Math.PI) * 0.08F;
                float x = Mth.m_14089_(a) * r;
                float y = Mth.m_14031_(a) * r;
                float z = Mth.m_14179_(p, -2.72F, 3.10F);
                drawLocalBeam(c, m, lastX, lastY, lastZ, x, y, z, 0.014F,
                        strand == 0 ? theme.primary() : theme.secondary(), 0.56F);
                lastX = x;
                lastY = y;
                lastZ = z;
            }
        }
    }

    /**
     * Builds a stroke for the step from start and end points placed relative to origin. It draws
     * two tapered ink layers, a thin accent beam, splinters, and a seal once the stroke is mostly
     * revealed.
     */
    private static void renderCultivatorCombo(VertexConsumer c, Matrix4f m, Vec3 camera, int step, Vec3 origin,
                                              Vec3 forward, Vec3 right, float reach, float progress, float reveal,
                                              YingJieAppearanceTheme theme, float alpha, long seed) {
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 base = origin.m_82549_(forward.m_82490_(step == 3 ? 2.75D : 2.15D));
        Vec3 start;
        Vec3 end;
        // Steps 0 and 1 are opposite diagonals, step 2 is a forward thrust reaching to reach, and
        // any other step is a large downward diagonal.
        if (step == 0) {
            start = base.m_82549_(right.m_82490_(1.28D)).m_82549_(up.m_82490_(-0.12D));
            end = base.m_82546_(right.m_82490_(1.04D)).m_82549_(up.m_82490_(1.78D));
        } else if (step == 1) {
            start = base.m_82546_(right.m_82490_(1.72D)).m_82549_(up.m_82490_(1.12D));
            end = base.m_82549_(right.m_82490_(1.58D)).m_82549_(up.m_82490_(0.28D));
        } else if (step == 2) {
            start = origin.m_82549_(up.m_82490_(0.95D)).m_82549_(forward.m_82490_(0.38D));
            end = origin.m_82549_(up.m_82490_(1.08D)).m_82549_(forward.m_82490_(reach));
        } else {
            start = base.m_82549_(right.m_82490_(2.72D)).m_82549_(up.m_82490_(2.32D));
            end = base.m_82546_(right.m_82490_(2.58D)).m_82549_(up.m_82490_(-0.46D));
        }
        // The accent beam stops where the reveal has got to, while the tapered strokes clip
        // themselves using the same reveal.
        Vec3 visibleEnd = start.m_165921_(end, reveal);
        float body = step == 3 ? 0.24F : 0.13F;
        // Bend is added along the stroke with a sine weight, so both ends stay fixed and the
        // middle bows by this amount.
        Vec3 inkBend = right.m_82490_(step == 3 ? -0.18D : 0.08D).m_82549_(up.m_82490_(step == 3 ? 0.24D : 0.10D));

        drawTaperedPlaneStroke(c, m, start, end, forward, inkBend, body * 1.38F, reveal, theme.shadow(), alpha * 0.82F);
        drawTaperedPlaneStroke(c, m, start.m_82549_(forward.m_82490_(0.018D)), end, forward,
                inkBend.m_82490_(0.72D), body * 0.52F, reveal, theme.primary(), alpha * 0.84F);
        drawWorldBeam(c, m, start.m_82549_(forward.m_82490_(0.055D)), visibleEnd, body * 0.12F,
                theme.accent(), alpha * 0.76F, camera);
        if (step == 3) {
            float echo = smooth(Mth.m_14036_((progress - 0.075F) / 0.30F, 0.0F, 1.0F));
            drawTaperedPlaneStroke(c, m, start.m_82549_(forward.m_82490_(-0.15D)).m_82549_(up.m_82490_(0.16D)),
                    end.m_82549_(forward.m_82490_(-0.15D)).m_82549_(right.m_82490_(0.22D)), forward,
                    inkBend.m_82490_(0.45D), body * 0.46F, echo, theme.secondary(), alpha * 0.38F);
        }

        // Splinter anchors run from 36% to 86% along the stroke and never get ahead of the
        // revealed part. Example with 5 splinters: 0.36, 0.485, 0.61, 0.735 and 0.86.
        int splinters = step == 3 ? 5 : 2;
        for (int i = 0; i < splinters; i++) {
            double along = 0.36D + i * (0.50D / Math.max(1, splinters - 1));
            Vec3 anchor = start.m_165921_(visibleEnd, Math.min(along, reveal));
            // The seed hash gives each splinter a lateral offset between -1 and 1, which stays the
            // same between frames for the same seed, step and index.
            double side = hashSigned(seed + step * 97L + i * 31L) * (step == 3 ? 0.42D : 0.20D);
            Vec3 tail = anchor.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(-0.18D - i * 0.035D));
            drawWorldBeam(c, m, anchor, tail, 0.018F, theme.secondary(), alpha * 0.45F, camera);
        }
        // The seal fades in over the last 28% of reveal.
        if (reveal > 0.72F) {
            float seal = smooth((reveal - 0.72F) / 0.28F);
            drawCultivatorSeal(c, m, camera, end.m_82549_(forward.m_82490_(0.08D)), right, up,
                    step == 3 ? 0.38D : 0.22D, 0xA54235, alpha * seal);
        }
    }

    /**
     * Builds the step from arcane cuts and plane polygons around a centre in front of origin. The
     * finisher gathers beams inward and follows with a delayed cross slash.
     */
    private static void renderArcanistCombo(VertexConsumer c, Matrix4f m, Vec3 camera, int step, Vec3 origin,
                                            Vec3 forward, Vec3 right, float reach, float progress, float reveal,
                                            YingJieAppearanceTheme theme, float alpha) {
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 center = origin.m_82549_(forward.m_82490_(step == 3 ? 3.05D : 2.35D))
                .m_82549_(up.m_82490_(1.05D));

        if (step == 0) {
            Vec3 start = center.m_82549_(right.m_82490_(1.55D)).m_82546_(up.m_82490_(1.18D));
            Vec3 end = center.m_82546_(right.m_82490_(1.55D)).m_82549_(up.m_82490_(1.18D));
            drawArcaneCut(c, m, camera, start, end, forward, right.m_82490_(-0.10D).m_82549_(up.m_82490_(0.12D)),
                    reveal, theme, alpha);
            drawPlanePolygon(c, m, camera, end, forward, 0.16D + reveal * 0.26D, 4,
                    Math.PI / 4.0D, 0.026F, theme.accent(), alpha * reveal);
        } else if (step == 1) {
            Vec3 a0 = center.m_82546_(right.m_82490_(1.62D)).m_82546_(up.m_82490_(0.92D));
            Vec3 a1 = center.m_82549_(right.m_82490_(1.62D)).m_82549_(up.m_82490_(0.92D));
            Vec3 b0 = center.m_82549_(right.m_82490_(1.42D)).m_82546_(up.m_82490_(1.12D));
            Vec3 b1 = center.m_82546_(right.m_82490_(1.42D)).m_82549_(up.m_82490_(1.12D));
            drawArcaneCut(c, m, camera, a0, a1, forward, up.m_82490_(0.10D), reveal, theme, alpha);
            // The second cut starts 0.055 of progress later, so the two cuts of this step form a
            // staggered cross.
            float second = smooth(Mth.m_14036_((progress - 0.055F) / 0.22F, 0.0F, 1.0F));
            drawArcaneCut(c, m, camera, b0, b1, forward, up.m_82490_(-0.10D), second, theme, alpha * 0.90F);
            drawPlanePolygon(c, m, camera, center.m_82549_(forward.m_82490_(0.04D)), forward,
                    0.42D + reveal * 0.62D, 4, Math.PI / 4.0D, 0.032F, theme.secondary(), alpha * 0.62F);
        } else if (step == 2) {
            Vec3 start = origin.m_82549_(up.m_82490_(1.0D)).m_82549_(forward.m_82490_(0.28D));
            Vec3 end = origin.m_82549_(up.m_82490_(1.0D)).m_82549_(forward.m_82490_(reach));
            drawArcaneCut(c, m, camera, start, end, right, up.m_82490_(0.08D), reveal, theme, alpha);
            // Four hexagon nodes along the thrust at 18%, 39%, 60% and 81%. Each starts 0.035 of
            // progress after the one before.
            for (int i = 0; i < 4; i++) {
                float local = smooth(Mth.m_14036_((progress - i * 0.035F) / 0.24F, 0.0F, 1.0F));
                Vec3 node = start.m_165921_(end, 0.18D + i * 0.21D);
                drawPlanePolygon(c, m, camera, node, forward, 0.34D + local * (0.24D + i * 0.055D),
                        6, progress * 0.75D + i * 0.22D, 0.027F,
                        (i % 2 == 0) ? theme.primary() : theme.secondary(), alpha * (0.72F - i * 0.07F));
            }
        } else {
            // The gather ramp pulls each beam end 42% of the way toward the target point.
            float gather = smooth(Mth.m_14036_((progress - 0.040F) / 0.21F, 0.0F, 1.0F));
            int slices = 7;
            for (int i = 0; i < slices; i++) {
                double t = (double) i / (slices - 1);
                // Seven beam origins spread 5.6 across and arched upward by up to 2.05 in the
                // middle.
                Vec3 outer = center.m_82549_(right.m_82490_((t - 0.5D) * 5.6D))
                        .m_82549_(up.m_82490_(0.22D + Math.sin(t * Math.PI) * 2.05D));
                Vec3 target = center.m_82549_(up.m_82490_(0.20D)).m_82549_(forward.m_82490_(0.18D));
                Vec3 end = outer.m_165921_(target, gather * 0.42D);
                drawWorldBeam(c, m, outer, end, (i == slices / 2) ? 0.085F : 0.045F,
                        (i % 2 == 0) ? theme.primary() : theme.secondary(), alpha * (0.60F + 0.26F * reveal), camera);
            }
            drawPlanePolygon(c, m, camera, center.m_82549_(forward.m_82490_(0.15D)), forward,
                    0.72D + reveal * 1.12D, 6, progress * 0.45D, 0.052F, theme.accent(), alpha * 0.86F);
            drawPlanePolygon(c, m, camera, center.m_82549_(forward.m_82490_(0.18D)), forward,
                    0.38D + reveal * 0.54D, 4, -progress * 0.72D, 0.026F, theme.primary(), alpha);
            // The severing slash starts at progress 0.14, and its afterimage starts at 0.23.
            float sever = smooth(Mth.m_14036_((progress - 0.14F) / 0.23F, 0.0F, 1.0F));
            Vec3 slashStart = center.m_82546_(right.m_82490_(2.72D)).m_82549_(up.m_82490_(1.26D));
            Vec3 slashEnd = center.m_82549_(right.m_82490_(2.72D)).m_82546_(up.m_82490_(0.84D));
            drawTaperedPlaneStroke(c, m, slashStart, slashEnd, forward, up.m_82490_(0.20D), 0.30F, sever,
                    theme.shadow(), alpha * 0.62F);
            drawTaperedPlaneStroke(c, m, slashStart.m_82549_(forward.m_82490_(0.035D)), slashEnd, forward,
                    up.m_82490_(0.10D), 0.105F, sever, theme.accent(), alpha);
            float after = smooth(Mth.m_14036_((progress - 0.23F) / 0.22F, 0.0F, 1.0F));
            drawTaperedPlaneStroke(c, m, slashStart.m_82549_(forward.m_82490_(-0.18D)).m_82549_(up.m_82490_(0.16D)),
                    slashEnd.m_82549_(forward.m_82490_(-0.18D)).m_82549_(right.m_82490_(0.12D)), forward,
                    Vec3.f_82478_, 0.072F, after, theme.secondary(), alpha * 0.44F);
        }
    }

    /**
     * Lays a star pattern for the step, in right/up offsets from a centre, and reveals the stars
     * one after another with joining beams. A curved stroke runs from the first star to the most
     * recently revealed star.
     */
    private static void renderStargazerCombo(VertexConsumer c, Matrix4f m, Vec3 camera, int step, Vec3 origin,
                                             Vec3 forward, Vec3 right, float reach, float progress, float reveal,
                                             YingJieAppearanceTheme theme, float alpha) {
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 center = origin.m_82549_(forward.m_82490_(step == 3 ? 3.00D : 2.35D))
                .m_82549_(up.m_82490_(step == 3 ? 1.25D : 1.0D));
        // Each pair holds a right offset and an up offset. Step 2 ignores the second value and
        // spreads its stars forward along the thrust instead.
        double[][] pattern;
        if (step == 0) {
            pattern = new double[][]{{1.35D, -0.78D}, {0.58D, -0.18D}, {0.08D, 0.48D}, {-0.82D, 1.08D}};
        } else if (step == 1) {
            pattern = new double[][]{{-1.62D, 0.10D}, {-0.78D, 0.72D}, {0.06D, 0.90D}, {0.82D, 0.52D}, {1.54D, -0.16D}};
        } else if (step == 2) {
            pattern = new double[][]{{-0.18D, -0.28D}, {-0.10D, 0.44D}, {0.0D, 1.04D}, {0.10D, 0.44D}, {0.18D, -0.28D}};
        } else {
            pattern = new double[][]{{-2.28D, -0.42D}, {-1.52D, 0.44D}, {-0.62D, 0.86D}, {0.0D, 1.40D},
                    {0.70D, 0.82D}, {1.54D, 0.38D}, {2.25D, -0.48D}, {0.0D, -0.12D}};
        }

        Vec3 previous = null;
        Vec3 first = null;
        Vec3 revealedHead = null;
        // Step 2 spreads its stars over at least 2.20 forward, or 78% of reach if that is more.
        double depthScale = step == 2 ? Math.max(2.20D, reach * 0.78D) : 1.0D;
        for (int i = 0; i < pattern.length; i++) {
            // Stars come in one after another. Example with 5 stars at reveal 0.5: star 1 gets
            // (2.5 - 1) / 1.05, clamped to 1, and star 3 gets -0.5, clamped to 0.
            float local = smooth(Mth.m_14036_((reveal * pattern.length - i) / 1.05F, 0.0F, 1.0F));
            Vec3 star;
            if (step == 2) {
                double along = (double) i / (pattern.length - 1);
                star = origin.m_82549_(up.m_82490_(0.95D + pattern[i][0] * 0.16D))
                        .m_82549_(forward.m_82490_(0.45D + along * depthScale))
                        .m_82549_(right.m_82490_(pattern[i][0] * 0.42D));
            } else {
                star = center.m_82549_(right.m_82490_(pattern[i][0])).m_82549_(up.m_82490_(pattern[i][1]))
                        .m_82549_(forward.m_82490_((i % 2 == 0 ? 1.0D : -1.0D) * 0.055D));
            }
            if (previous != null && local > 0.0F) {
                drawWorldBeam(c, m, previous, star, step == 3 ? 0.026F : 0.019F, theme.primary(), alpha * local * 0.62F, camera);
            }
            drawWorldDiamond(c, m, star, (float) ((i % 3 == 0 ? 0.13D : 0.085D) * local),
                    (i % 2 == 0) ? theme.accent() : theme.secondary(), alpha * local);
            if (first == null) {
                first = star;
            }
            // The last star past 4% of its own reveal becomes the head of the curved stroke.
            if (local > 0.04F) {
                revealedHead = star;
            }
            previous = star;
        }
        // The curve appears only once at least one star has started to show.
        if (first != null && revealedHead != null) {
            Vec3 lunarBend = up.m_82490_(step == 3 ? 0.34D : 0.13D).m_82549_(right.m_82490_(step == 1 ? 0.10D : -0.04D));
            drawTaperedPlaneStroke(c, m, first, revealedHead, forward, lunarBend, step == 3 ? 0.105F : 0.060F,
                    reveal, theme.secondary(), alpha * 0.58F);
            // The head diamond pulses twice per unit of progress, between 0.5 and 1.0 of alpha.
            float headPulse = 0.75F + Mth.m_14031_(progress * (float) Math.PI * 2.0F * 2.0F) * 0.25F;
            drawWorldDiamond(c, m, revealedHead, step == 3 ? 0.18F : 0.13F, theme.accent(), alpha * headPulse);
        }
        if (step == 3) {
            // The finisher's chart arc and moon strokes start at progress 0.10 and take 0.28 to
            // complete.
            float chart = smooth(Mth.m_14036_((progress - 0.10F) / 0.28F, 0.0F, 1.0F));
            drawPartialPlaneArc(c, m, camera, center.m_82549_(forward.m_82490_(0.05D)), forward, 2.72D,
                    -2.42D, 0.72D, chart, 0.052F, theme.secondary(), alpha * 0.74F);
            drawWorldBeam(c, m, center.m_82549_(right.m_82490_(2.35D)).m_82549_(up.m_82490_(1.48D)),
                    center.m_82546_(right.m_82490_(2.20D)).m_82546_(up.m_82490_(0.80D)), 0.050F,
                    theme.accent(), alpha * chart * 0.78F, camera);
            Vec3 moonStart = center.m_82549_(right.m_82490_(2.58D)).m_82549_(up.m_82490_(1.62D));
            Vec3 moonEnd = center.m_82546_(right.m_82490_(2.64D)).m_82546_(up.m_82490_(0.94D));
            drawTaperedPlaneStroke(c, m, moonStart, moonEnd, forward, up.m_82490_(0.42D), 0.23F, chart,
                    theme.shadow(), alpha * 0.50F);
            drawTaperedPlaneStroke(c, m, moonStart.m_82549_(forward.m_82490_(0.04D)), moonEnd, forward,
                    up.m_82490_(0.30D), 0.072F, chart, theme.accent(), alpha * 0.96F);
        }
    }

    /**
     * Draws the steps as edict strokes. Steps 0 and 1 are mirrored diagonals ending at a small
     * frame, step 2 is a thrust through two gate frames, and the finisher is a large frame with a
     * vertical cut and a closing bar.
     */
    private static void renderJadeCapitalCombo(VertexConsumer c, Matrix4f m, Vec3 camera, int step, Vec3 origin,
                                               Vec3 forward, Vec3 right, float reach, float progress, float reveal,
                                               YingJieAppearanceTheme theme, float alpha) {
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 center = origin.m_82549_(forward.m_82490_(step == 3 ? 3.35D : 2.45D))
                .m_82549_(up.m_82490_(step == 3 ? 1.32D : 1.02D));
        // Any step of 1 or below, negative values included, takes the diagonal branch.
        if (step <= 1) {
            boolean reverse = step == 1;
            Vec3 start = center.m_82549_(right.m_82490_(reverse ? -2.05D : 1.72D))
                    .m_82549_(up.m_82490_(reverse ? 0.82D : -0.82D));
            Vec3 end = center.m_82549_(right.m_82490_(reverse ? 2.05D : -1.72D))
                    .m_82549_(up.m_82490_(reverse ? 0.22D : 1.34D));
            Vec3 visible = start.m_165921_(end, reveal);
            Vec3 bend = up.m_82490_(step == 0 ? 0.12D : -0.08D);
            drawTaperedPlaneStroke(c, m, start, end, forward, bend, 0.210F, reveal, theme.shadow(), alpha * 0.48F);
            drawTaperedPlaneStroke(c, m, start.m_82549_(forward.m_82490_(0.035D)), end, forward,
                    bend.m_82490_(0.55D), 0.085F, reveal, theme.primary(), alpha * 0.96F);
            Vec3 railOffset = up.m_82490_(step == 0 ? 0.16D : -0.16D);
            drawWorldBeam(c, m, start.m_82549_(railOffset), visible.m_82549_(railOffset), 0.024F,
                    theme.secondary(), alpha * 0.86F, camera);
            // The end frame fades in over the last 38% of reveal.
            if (reveal > 0.62F) {
                drawEdictFrame(c, m, camera, end.m_82549_(forward.m_82490_(0.08D)), forward,
                        step == 0 ? 0.54D : 0.68D, step == 0 ? 0.34D : 0.28D,
                        theme, alpha * smooth((reveal - 0.62F) / 0.38F));
            }
        } else if (step == 2) {
            Vec3 start = origin.m_82549_(up.m_82490_(1.0D)).m_82549_(forward.m_82490_(0.28D));
            Vec3 end = origin.m_82549_(up.m_82490_(1.08D)).m_82549_(forward.m_82490_(reach));
            Vec3 visible = start.m_165921_(end, reveal);
            drawTaperedPlaneStroke(c, m, start, end, right, up.m_82490_(0.08D), 0.16F, reveal, theme.shadow(), alpha * 0.4F);
            drawTaperedPlaneStroke(c, m, start.m_82549_(right.m_82490_(0.025D)), end, right,
                    up.m_82490_(0.04D), 0.06F, reveal, theme.primary(), alpha);
            // Two gate frames at 38% and 70% of the thrust. The second is larger and starts 0.055
            // later.
            for (int i = 0; i < 2; i++) {
                float gateReveal = smooth(Mth.m_14036_((progress - 0.04F - i * 0.055F) / 0.22F, 0.0F, 1.0F));
                Vec3 gate = start.m_165921_(end, 0.38D + i * 0.32D);
                drawEdictFrame(c, m, camera, gate, forward, 0.72D + i * 0.12D, 0.52D + i * 0.10D,
                        theme, alpha * gateReveal * 0.82F);
            }
        } else {
            // The frame grows from nothing to half-sizes 2.05 by 1.72 over the first 20% of
            // progress. drawEdictFrame skips it while either half-size is at or below 0.001.
            float gateReveal = smooth(Mth.m_14036_(progress / 0.20F, 0.0F, 1.0F));
            drawEdictFrame(c, m, camera, center, forward, 2.05D * gateReveal, 1.72D * gateReveal, theme, alpha * 0.90F);
            Vec3 crown = center.m_82549_(up.m_82490_(2.72D)).m_82546_(right.m_82490_(0.72D));
            Vec3 root = center.m_82546_(up.m_82490_(1.82D)).m_82549_(right.m_82490_(0.54D));
            float cut = smooth(Mth.m_14036_((progress - 0.07F) / 0.27F, 0.0F, 1.0F));
            Vec3 visible = crown.m_165921_(root, cut);
            drawTaperedPlaneStroke(c, m, crown, root, forward, right.m_82490_(-0.12D), 0.34F, cut,
                    theme.shadow(), alpha * 0.42F);
            drawTaperedPlaneStroke(c, m, crown.m_82549_(forward.m_82490_(0.035D)), root, forward,
                    right.m_82490_(-0.08D), 0.125F, cut, theme.primary(), alpha * 0.98F);
            drawWorldBeam(c, m, crown.m_82549_(forward.m_82490_(0.05D)), visible, 0.027F,
                    theme.accent(), alpha, camera);
            float close = smooth(Mth.m_14036_((progress - 0.17F) / 0.24F, 0.0F, 1.0F));
            // The bar grows from the left side of the frame toward its right side as close rises
            // from 0 to 1.
            drawWorldBeam(c, m, center.m_82546_(right.m_82490_(2.12D)),
                    center.m_82549_(right.m_82490_(2.12D * close)), 0.050F,
                    theme.secondary(), alpha * close * 0.82F, camera);
        }
    }

    /**
     * Draws steps 0 to 2 as thin strokes ending in a minor seal. The finisher draws nested octagon
     * and square seals, a great seal, and a vertical cut.
     */
    private static void renderShangqingCombo(VertexConsumer c, Matrix4f m, Vec3 camera, int step, Vec3 origin,
                                             Vec3 forward, Vec3 right, float reach, float progress, float reveal,
                                             YingJieAppearanceTheme theme, float alpha) {
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 center = origin.m_82549_(forward.m_82490_(step == 3 ? 3.05D : 2.30D))
                .m_82549_(up.m_82490_(1.04D));
        // Step 2 lays its stroke across the right axis, so the ribbon lies in the plane of the
        // forward thrust. The other steps use forward as the normal.
        if (step < 3) {
            Vec3 start;
            Vec3 end;
            if (step == 0) {
                start = center.m_82549_(right.m_82490_(1.42D)).m_82546_(up.m_82490_(0.92D));
                end = center.m_82546_(right.m_82490_(1.18D)).m_82549_(up.m_82490_(1.34D));
            } else if (step == 1) {
                start = center.m_82546_(right.m_82490_(1.72D)).m_82549_(up.m_82490_(0.30D));
                end = center.m_82549_(right.m_82490_(1.72D)).m_82549_(up.m_82490_(0.82D));
            } else {
                start = origin.m_82549_(up.m_82490_(1.0D)).m_82549_(forward.m_82490_(0.34D));
                end = origin.m_82549_(up.m_82490_(1.02D)).m_82549_(forward.m_82490_(reach));
            }
            Vec3 visible = start.m_165921_(end, reveal);
            drawTaperedPlaneStroke(c, m, start, end, step == 2 ? right : forward,
                    up.m_82490_(step == 2 ? 0.03D : 0.08D), 0.110F, reveal,
                    theme.shadow(), alpha * 0.36F);
            drawTaperedPlaneStroke(c, m, start.m_82549_(forward.m_82490_(0.025D)), end,
                    step == 2 ? right : forward, up.m_82490_(step == 2 ? 0.01D : 0.04D), 0.044F,
                    reveal, theme.primary(), alpha * 0.94F);
            drawWorldBeam(c, m, start.m_82549_(forward.m_82490_(0.035D)), visible, 0.012F,
                    theme.accent(), alpha, camera);
            // The minor seal fades in over the last 32% of reveal and grows by 0.035 with each
            // step.
            if (reveal > 0.68F) {
                drawShangqingMinorSeal(c, m, camera, end, forward, right, 0.24D + step * 0.035D, theme,
                        alpha * smooth((reveal - 0.68F) / 0.32F));
            }
        } else {
            // Seal size follows a reveal that completes in the first 25% of progress.
            float sealReveal = smooth(Mth.m_14036_(progress / 0.25F, 0.0F, 1.0F));
            drawPlanePolygon(c, m, camera, center, forward, 0.62D + sealReveal * 1.68D, 8,
                    Math.PI / 8.0D, 0.044F, theme.primary(), alpha * 0.78F);
            drawPlanePolygon(c, m, camera, center.m_82549_(forward.m_82490_(0.035D)), forward,
                    0.35D + sealReveal * 1.02D, 4, Math.PI / 4.0D, 0.030F, theme.secondary(), alpha * 0.92F);
            drawShangqingGreatSeal(c, m, camera, center.m_82549_(forward.m_82490_(0.06D)), forward, right,
                    sealReveal, theme, alpha);
            float cut = smooth(Mth.m_14036_((progress - 0.09F) / 0.27F, 0.0F, 1.0F));
            Vec3 top = center.m_82549_(up.m_82490_(2.65D));
            Vec3 bottom = center.m_82546_(up.m_82490_(2.05D));
            drawTaperedPlaneStroke(c, m, top, bottom, forward, right.m_82490_(0.08D), 0.140F, cut,
                    theme.primary(), alpha * 0.90F);
            drawWorldBeam(c, m, top.m_82549_(forward.m_82490_(0.04D)), top.m_165921_(bottom, cut), 0.026F,
                    theme.accent(), alpha, camera);
        }
    }

    /**
     * Three layers for one cut: a wide shadow stroke, a narrower primary stroke lifted 0.018, and
     * an accent beam lifted 0.050 that ends at the revealed point.
     */
    private static void drawArcaneCut(VertexConsumer c, Matrix4f m, Vec3 camera, Vec3 start, Vec3 end,
                                      Vec3 planeNormal, Vec3 bend, float reveal, YingJieAppearanceTheme theme, float alpha) {
        Vec3 visible = start.m_165921_(end, reveal);
        drawTaperedPlaneStroke(c, m, start, end, planeNormal, bend, 0.220F, reveal, theme.shadow(), alpha * 0.56F);
        drawTaperedPlaneStroke(c, m, start.m_82520_(0.0D, 0.018D, 0.0D), end, planeNormal, bend.m_82490_(0.55D),
                0.078F, reveal, theme.primary(), alpha * 0.94F);
        drawWorldBeam(c, m, start.m_82520_(0.0D, 0.050D, 0.0D), visible, 0.018F, theme.accent(), alpha, camera);
    }

    /**
     * Draws a ribbon from start to end that bows by bend, swells and narrows along its length, and
     * is cut off at reveal. Its width lies perpendicular to both the path and planeNormal.
     */
    private static void drawTaperedPlaneStroke(VertexConsumer c, Matrix4f m, Vec3 start, Vec3 end, Vec3 planeNormal,
                                               Vec3 bend, float halfWidth, float reveal, int rgb, float alpha) {
        // Nothing is drawn for near-zero alpha, no reveal, or a width too thin to see.
        if (alpha <= 0.002F || reveal <= 0.0F || halfWidth <= 0.001F) {
            return;
        }
        Vec3 path = end.m_82546_(start);
        if (path.m_82556_() < 0.0000001D) {
            return;
        }
        // If the path runs parallel to planeNormal, world up is used next, and then world X, so
        // side is never a zero vector when it is normalized.
        Vec3 side = path.m_82537_(planeNormal);
        if (side.m_82556_() < 0.0000001D) {
            side = path.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        }
        if (side.m_82556_() < 0.0000001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.m_82541_();
        int segments = 14;
        // Whole segments that are at least partly revealed; for example, reveal 0.3 gives
        // ceil(4.2) = 5 segments.
        int visible = Math.max(1, Mth.m_14167_(segments * Mth.m_14036_(reveal, 0.0F, 1.0F)));
        for (int i = 0; i < visible; i++) {
            double t0 = i / (double) segments;
            // The last segment is cut at reveal. With reveal 0.3 the fifth segment runs from
            // 0.2857 to 0.3, so the head moves smoothly instead of in 1/14 steps.
            double t1 = Math.min(reveal, (i + 1) / (double) segments);
            if (t1 <= t0) {
                break;
            }
            // The sine weight is 0 at both ends and 1 in the middle, so the bend moves only the
            // interior of the stroke.
            Vec3 p0 = start.m_165921_(end, t0).m_82549_(bend.m_82490_(Math.sin(Math.PI * t0)));
            Vec3 p1 = start.m_165921_(end, t1).m_82549_(bend.m_82490_(Math.sin(Math.PI * t1)));
            double w0 = halfWidth * strokeEnvelope(t0);
            double w1 = halfWidth * strokeEnvelope(t1);
            // The leading segment is dimmed to 42% until the stroke is practically complete, which
            // softens the moving head.
            float headFade = i == visible - 1 && reveal < 0.995F ? 0.42F : 1.0F;
            // The four corners use different alpha (62%, full, 52%, 34%) so each quad is brighter
            // on one edge and toward its head.
            vertex(c, m, p0.m_82549_(side.m_82490_(w0)), rgb, alpha * 0.62F);
            vertex(c, m, p1.m_82549_(side.m_82490_(w1)), rgb, alpha * headFade);
            vertex(c, m, p1.m_82546_(side.m_82490_(w1)), rgb, alpha * 0.52F * headFade);
            vertex(c, m, p0.m_82546_(side.m_82490_(w0)), rgb, alpha * 0.34F);
        }
    }

    /**
     * Width factor from 0.08 at either end to 1.0 in the middle. Example: t = 0.25 gives 0.7071
     * raised to 0.58, about 0.818, so the factor is 0.08 + 0.752 = 0.832.
     */
    private static double strokeEnvelope(double t) {
        double body = Math.pow(Math.sin(Math.PI * Mth.m_14008_(t, 0.0D, 1.0D)), 0.58D);
        return 0.08D + body * 0.92D;
    }

    /**
     * A diamond outline with points size away along right and up, crossed by a bar from 28% to 72%
     * of its width.
     */
    private static void drawCultivatorSeal(VertexConsumer c, Matrix4f m, Vec3 camera, Vec3 center,
                                           Vec3 right, Vec3 up, double size, int rgb, float alpha) {
        Vec3 left = center.m_82546_(right.m_82490_(size));
        Vec3 rightPoint = center.m_82549_(right.m_82490_(size));
        Vec3 top = center.m_82549_(up.m_82490_(size));
        Vec3 bottom = center.m_82546_(up.m_82490_(size));
        drawWorldBeam(c, m, left, top, 0.024F, rgb, alpha, camera);
        drawWorldBeam(c, m, top, rightPoint, 0.024F, rgb, alpha, camera);
        drawWorldBeam(c, m, rightPoint, bottom, 0.024F, rgb, alpha, camera);
        drawWorldBeam(c, m, bottom, left, 0.024F, rgb, alpha, camera);
        drawWorldBeam(c, m, left.m_165921_(rightPoint, 0.28D), left.m_165921_(rightPoint, 0.72D),
                0.018F, rgb, alpha * 0.82F, camera);
    }

    /**
     * A closed polygon of beams in the plane perpendicular to normal. Its first corner sits at the
     * rotation angle, and the last step returns to that corner.
     */
    private static void drawPlanePolygon(VertexConsumer c, Matrix4f m, Vec3 camera, Vec3 center, Vec3 normal,
                                         double radius, int sides, double rotation, float width, int rgb, float alpha) {
        if (radius <= 0.001D || alpha <= 0.002F) {
            return;
        }
        // A horizontal axis perpendicular to normal. A vertical normal falls back to world X so
        // the plane is still defined.
        Vec3 planeRight = new Vec3(-normal.f_82481_, 0.0D, normal.f_82479_);
        if (planeRight.m_82556_() < 0.0000001D) {
            planeRight = new Vec3(1.0D, 0.0D, 0.0D);
        }
        planeRight = planeRight.m_82541_();
        Vec3 planeUp = normal.m_82537_(planeRight).m_82541_();
        Vec3 previous = center.m_82549_(planeRight.m_82490_(Math.cos(rotation) * radius))
                .m_82549_(planeUp.m_82490_(Math.sin(rotation) * radius));
        for (int i = 1; i <= sides; i++) {
            // The full-circle step is worked out in float before being added to the double
            // rotation. With four sides and rotation π/4 the corners fall on the diagonals, so the
            // edges run along the plane axes.
            double angle = rotation + (float) Math.PI * 2.0F * i / sides;
            Vec3 next = center.m_82549_(planeRight.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(planeUp.m_82490_(Math.sin(angle) * radius));
            drawWorldBeam(c, m, previous, next, width, rgb, alpha, camera);
            previous = next;
        }
    }

    /**
     * Draws an arc from startAngle toward endAngle in the plane perpendicular to normal, cut at
     * whole segments according to reveal.
     */
    private static void drawPartialPlaneArc(VertexConsumer c, Matrix4f m, Vec3 camera, Vec3 center, Vec3 normal,
                                            double radius, double startAngle, double endAngle, float reveal,
                                            float width, int rgb, float alpha) {
        Vec3 planeRight = new Vec3(-normal.f_82481_, 0.0D, normal.f_82479_).m_82541_();
        Vec3 planeUp = normal.m_82537_(planeRight).m_82541_();
        int segments = 24;
        // Example: reveal 0.5 draws 12 of the 24 segments. Even at zero reveal the first segment
        // is drawn.
        int visible = Math.max(1, Mth.m_14167_(segments * reveal));
        Vec3 previous = center.m_82549_(planeRight.m_82490_(Math.cos(startAngle) * radius))
                .m_82549_(planeUp.m_82490_(Math.sin(startAngle) * radius));
        for (int i = 1; i <= visible; i++) {
            // Linear interpolation between the two angles. Here the arc grows from startAngle
            // only.
            double angle = Mth.m_14139_(i / (double) segments, startAngle, endAngle);
            Vec3 next = center.m_82549_(planeRight.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(planeUp.m_82490_(Math.sin(angle) * radius));
            drawWorldBeam(c, m, previous, next, width, rgb, alpha, camera);
            previous = next;
        }
    }

    /**
     * A rectangle facing along normal. Its top edge is thicker and uses the secondary colour, and
     * an accent diamond marks the middle of the top edge.
     */
    private static void drawEdictFrame(VertexConsumer c, Matrix4f m, Vec3 camera, Vec3 center, Vec3 normal,
                                       double halfWidth, double halfHeight, YingJieAppearanceTheme theme, float alpha) {
        if (halfWidth <= 0.001D || halfHeight <= 0.001D) {
            return;
        }
        // Horizontal is normal turned 90 degrees about world up, and vertical is normal crossed
        // with it. For a level normal this gives a frame that stands upright.
        Vec3 horizontal = new Vec3(-normal.f_82481_, 0.0D, normal.f_82479_).m_82541_();
        Vec3 vertical = normal.m_82537_(horizontal).m_82541_();
        Vec3 tl = center.m_82546_(horizontal.m_82490_(halfWidth)).m_82549_(vertical.m_82490_(halfHeight));
        Vec3 tr = center.m_82549_(horizontal.m_82490_(halfWidth)).m_82549_(vertical.m_82490_(halfHeight));
        Vec3 bl = center.m_82546_(horizontal.m_82490_(halfWidth)).m_82546_(vertical.m_82490_(halfHeight));
        Vec3 br = center.m_82549_(horizontal.m_82490_(halfWidth)).m_82546_(vertical.m_82490_(halfHeight));
        drawWorldBeam(c, m, tl, tr, 0.042F, theme.secondary(), alpha, camera);
        drawWorldBeam(c, m, tr, br, 0.030F, theme.primary(), alpha * 0.84F, camera);
        drawWorldBeam(c, m, br, bl, 0.030F, theme.primary(), alpha * 0.84F, camera);
        drawWorldBeam(c, m, bl, tl, 0.030F, theme.primary(), alpha * 0.84F, camera);
        drawWorldDiamond(c, m, center.m_82549_(vertical.m_82490_(halfHeight)), 0.100F, theme.accent(), alpha);
    }

    /**
     * A square outline rotated so its edges run along the seal's axes, crossed by two bars each
     * reaching 0.44 of the radius from the centre.
     */
    private static void drawShangqingMinorSeal(VertexConsumer c, Matrix4f m, Vec3 camera, Vec3 center, Vec3 normal,
                                               Vec3 right, double radius, YingJieAppearanceTheme theme, float alpha) {
        drawPlanePolygon(c, m, camera, center, normal, radius, 4, Math.PI / 4.0D, 0.020F, theme.secondary(), alpha);
        Vec3 up = normal.m_82537_(right).m_82541_();
        drawWorldBeam(c, m, center.m_82546_(right.m_82490_(radius * 0.44D)), center.m_82549_(right.m_82490_(radius * 0.44D)),
                0.014F, theme.accent(), alpha * 0.82F, camera);
        drawWorldBeam(c, m, center.m_82546_(up.m_82490_(radius * 0.44D)), center.m_82549_(up.m_82490_(radius * 0.44D)),
                0.014F, theme.accent(), alpha * 0.82F, camera);
    }

    /**
     * Four bracket marks on the diagonals, at 72% of a radius that grows to 1.78 with reveal. Each
     * has a bar along its tangent and a tick pointing inward.
     */
    private static void drawShangqingGreatSeal(VertexConsumer c, Matrix4f m, Vec3 camera, Vec3 center, Vec3 normal,
                                               Vec3 right, float reveal, YingJieAppearanceTheme theme, float alpha) {
        Vec3 up = normal.m_82537_(right).m_82541_();
        double radius = 1.78D * reveal;
        for (int i = 0; i < 4; i++) {
            double angle = Math.PI * 0.25D + i * Math.PI * 0.5D;
            Vec3 radial = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            Vec3 tangent = right.m_82490_(-Math.sin(angle)).m_82549_(up.m_82490_(Math.cos(angle)));
            Vec3 anchor = center.m_82549_(radial.m_82490_(radius * 0.72D));
            drawWorldBeam(c, m, anchor.m_82546_(tangent.m_82490_(0.28D * reveal)),
                    anchor.m_82549_(tangent.m_82490_(0.28D * reveal)), 0.024F, theme.accent(), alpha * (0.66F + i * 0.06F), camera);
            drawWorldBeam(c, m, anchor, anchor.m_82546_(radial.m_82490_(0.34D * reveal)),
                    0.018F, theme.secondary(), alpha * 0.72F, camera);
        }
    }

    /**
     * A 12-segment arched stroke centred on center, spanning length along right. The thickest
     * beams are in the middle; reverse runs the same shape from the other end.
     */
    private static void drawBrushSlash(VertexConsumer c, Matrix4f m, Vec3 camera, Vec3 center, Vec3 forward, Vec3 right,
                                       double length, double width, boolean reverse, float progress, int rgb, float alpha) {
        int segments = 12;
        Vec3 previous = null;
        for (int i = 0; i <= segments; i++) {
            float p = i / (float) segments;
            float directed = reverse ? 1.0F - p : p;
            double lateral = (directed - 0.5D) * length;
            // The arch rises to 0.72 plus twice the width in the middle and sits 0.22 below centre
            // at both ends.
            double lift = Math.sin(directed * Math.PI) * (0.72D + width * 2.0D) - 0.22D;
            // A small ripple that moves with progress, at most 18% of the width.
            double stagger = Math.sin((directed * 5.0D + progress * 2.0D) * Math.PI) * width * 0.18D;
            Vec3 point = center.m_82549_(right.m_82490_(lateral)).m_82520_(0.0D, lift + stagger, 0.0D)
                    .m_82549_(forward.m_82490_(Math.cos(directed * Math.PI) * 0.12D));
            if (previous != null) {
                // Beam width goes from 42% of width at the ends to the full width in the middle.
                drawWorldBeam(c, m, previous, point, (float) (width * (0.42D + Math.sin(p * Math.PI) * 0.58D)),
                        rgb, alpha, camera);
            }
            previous = point;
        }
    }

    /**
     * Draws every combo step. Steps of 1 or below become layered tilted slash arcs, step 2 becomes
     * a thrust with rings and spear echoes, and any other step becomes the gate finisher with a
     * falling blade and a ground impact.
     */
    private static void drawOriginalGradeCombo(VertexConsumer c, Matrix4f m, Vec3 camera, int style, int step, Vec3 origin,
                                               Vec3 center, Vec3 forward, Vec3 right, float reach, boolean reverse,
                                               float progress, float reveal, YingJieAppearanceTheme theme, float alpha) {
        // Step 0 uses a smaller arc tilted +34 degrees, and step 1 a larger arc tilted -18
        // degrees. drawFamilyEdge repeats these tilts so its marks sit on the same arc.
        if (step <= 1) {
            double radius = step == 0 ? 1.92D : 2.55D;
            double tilt = Math.toRadians(step == 0 ? 34.0D : -18.0D);
            Vec3 arcCenter = origin.m_82520_(0.0D, step == 0 ? 0.92D : 1.02D, 0.0D)
                    .m_82549_(forward.m_82490_(step == 0 ? 2.05D : 2.55D));
            // Shadow, primary and accent layers, from widest to thinnest. Each is moved a little
            // further forward so the layers stack instead of lying in one plane.
            drawThemedSlashArc(c, m, arcCenter, forward, radius + 0.150D, tilt, reveal, reverse, 0.190D, theme.shadow(), alpha * 0.46F);
            drawThemedSlashArc(c, m, arcCenter.m_82549_(forward.m_82490_(0.025D)), forward, radius, tilt, reveal, reverse, 0.080D, theme.primary(), alpha * 0.92F);
            drawThemedSlashArc(c, m, arcCenter.m_82549_(forward.m_82490_(0.060D)), forward, radius - 0.045D, tilt, reveal, reverse, 0.025D, theme.accent(), alpha);
            // The echo arc starts at progress 0.075 and takes 0.34 to complete. It sits 0.18
            // behind the others with a slightly changed tilt.
            float echo = smooth(Mth.m_14036_((progress - 0.075F) / 0.34F, 0.0F, 1.0F));
            drawThemedSlashArc(c, m, arcCenter.m_82546_(forward.m_82490_(0.18D)), forward, radius * 0.88D, tilt + (reverse ? 0.08D : -0.08D), echo, reverse, 0.040D, theme.secondary(), alpha * 0.54F);
            drawThemedWeaponStroke(c, m, camera, style, step, arcCenter, forward, right, reveal, theme, alpha);
            drawFamilyEdge(c, m, camera, style, step, arcCenter, forward, right, radius, reveal, reverse, theme, alpha);
            return;
        }

        // Thrust from one block above origin to reach ahead of it. All three beams stop at the
        // revealed point.
        if (step == 2) {
            Vec3 start = origin.m_82520_(0.0D, 1.0D, 0.0D);
            Vec3 end = origin.m_82549_(forward.m_82490_(reach)).m_82520_(0.0D, 1.0D, 0.0D);
            Vec3 visibleEnd = start.m_165921_(end, reveal);
            drawWorldBeam(c, m, start, visibleEnd, 0.240F, theme.shadow(), alpha * 0.42F, camera);
            drawWorldBeam(c, m, start, visibleEnd, 0.090F, theme.primary(), alpha * 0.94F, camera);
            drawWorldBeam(c, m, start.m_82549_(right.m_82490_(0.13D)), visibleEnd.m_82546_(right.m_82490_(0.04D)), 0.030F, theme.accent(), alpha, camera);
            drawWorldBeam(c, m, start.m_82546_(right.m_82490_(0.30D)), visibleEnd.m_82549_(right.m_82490_(0.10D)), 0.026F, theme.secondary(), alpha * 0.58F, camera);
            // The launch ring grows from radius 0.18 to 1.23 during the first 16% of progress and
            // drops to 52% alpha as it grows.
            float launch = smooth(Mth.m_14036_(progress / 0.16F, 0.0F, 1.0F));
            drawPlaneRing(c, m, camera, start, forward, 0.18D + launch * 1.05D, 0.046F, theme.primary(), alpha * (1.0F - launch * 0.48F));
            drawPlaneRing(c, m, camera, start.m_82546_(forward.m_82490_(0.06D)), forward, 0.12D + launch * 0.70D, 0.022F, theme.secondary(), alpha * (1.0F - launch * 0.38F));
            // Three echoes at 26%, 51% and 76% along the thrust, placed alternately to the right
            // and to the left. They start at progress 0.045, 0.097 and 0.149.
            for (int echoIndex = 0; echoIndex < 3; echoIndex++) {
                float onset = 0.045F + echoIndex * 0.052F;
                float echoReveal = smooth(Mth.m_14036_((progress - onset) / 0.20F, 0.0F, 1.0F));
                Vec3 echoCenter = start.m_165921_(end, 0.26D + echoIndex * 0.25D)
                        .m_82549_(right.m_82490_((echoIndex % 2 == 0 ? 0.16D : -0.16D)));
                drawThemedSpearEcho(c, m, camera, style, echoCenter, forward, right, echoReveal, theme, alpha * (1.0F - echoIndex * 0.12F));
            }
            // Four rings at 1/5, 2/5, 3/5 and 4/5 of the thrust. Each starts 0.052 of progress
            // after the one before.
            for (int pulse = 1; pulse <= 4; pulse++) {
                float onset = pulse * 0.052F;
                float pulseReveal = smooth(Mth.m_14036_((progress - onset) / 0.25F, 0.0F, 1.0F));
                Vec3 pulseCenter = start.m_165921_(end, pulse / 5.0D);
                drawPlaneRing(c, m, camera, pulseCenter, forward, 0.16D + pulseReveal * 0.68D, 0.026F,
                        (pulse % 2 == 0) ? theme.primary() : theme.secondary(), alpha * (1.0F - pulseReveal * 0.38F));
            }
            // The closing arc at the thrust's end starts at progress 0.12. It is tilted -58
            // degrees and placed 0.18 below the end point.
            float finishReveal = smooth(Mth.m_14036_((progress - 0.12F) / 0.27F, 0.0F, 1.0F));
            Vec3 finish = end.m_82492_(0.0D, 0.18D, 0.0D);
            drawThemedSlashArc(c, m, finish, forward, 2.12D, Math.toRadians(-58.0D), finishReveal, false, 0.140D, theme.shadow(), alpha * 0.40F);
            drawThemedSlashArc(c, m, finish.m_82549_(forward.m_82490_(0.035D)), forward, 2.05D, Math.toRadians(-58.0D), finishReveal, false, 0.047D, theme.primary(), alpha * 0.94F);
            drawThemedSlashArc(c, m, finish.m_82549_(forward.m_82490_(0.065D)), forward, 2.00D, Math.toRadians(-58.0D), finishReveal, false, 0.017D, theme.accent(), alpha);
            return;
        }

        // The finisher gate stands 3.55 ahead of origin and 1.72 up, facing along forward.
        Vec3 gateCenter = origin.m_82549_(forward.m_82490_(3.55D)).m_82520_(0.0D, 1.72D, 0.0D);
        // The gate radius follows reveal from 0.30 to 2.72; the inner rings are 70% and 34% of it.
        double gateRadius = 0.30D + reveal * 2.42D;
        drawPlaneRing(c, m, camera, gateCenter, forward, gateRadius, 0.070F, theme.primary(), alpha * 0.52F);
        drawPlaneRing(c, m, camera, gateCenter, forward, gateRadius * 0.70D, 0.040F, theme.secondary(), alpha * 0.88F);
        drawPlaneRing(c, m, camera, gateCenter, forward, gateRadius * 0.34D, 0.024F, theme.accent(), alpha);
        // Marks for the style, placed at 86% of the current gate radius.
        drawThemedGateMarks(c, m, camera, style, gateCenter, forward, gateRadius, reveal, theme, alpha);
        // The falling blade starts at progress 0.07 and reaches the ground point 0.24 later.
        float cut = smooth(Mth.m_14036_((progress - 0.07F) / 0.24F, 0.0F, 1.0F));
        // The blade falls from 5.25 above the gate, set 0.45 back, to 2.42 below it, set 0.28
        // forward. It therefore leans toward the viewer as it drops.
        Vec3 sky = gateCenter.m_82520_(0.0D, 5.25D, 0.0D).m_82546_(forward.m_82490_(0.45D));
        Vec3 earth = gateCenter.m_82492_(0.0D, 2.42D, 0.0D).m_82549_(forward.m_82490_(0.28D));
        Vec3 bladeEnd = sky.m_165921_(earth, cut);
        drawWorldBeam(c, m, sky, bladeEnd, 0.400F, theme.shadow(), alpha * 0.42F, camera);
        drawWorldBeam(c, m, sky, bladeEnd, 0.155F, theme.primary(), alpha * 0.92F, camera);
        drawWorldBeam(c, m, sky, bladeEnd, 0.045F, theme.accent(), alpha, camera);
        // Two crossing arcs tilted +42 and -42 degrees and swept in opposite directions, starting
        // at progress 0.14.
        float cross = smooth(Mth.m_14036_((progress - 0.14F) / 0.22F, 0.0F, 1.0F));
        drawThemedSlashArc(c, m, gateCenter, forward, 3.05D, Math.toRadians(42.0D), cross, false, 0.052D, theme.secondary(), alpha * 0.72F);
        drawThemedSlashArc(c, m, gateCenter, forward, 3.05D, Math.toRadians(-42.0D), cross, true, 0.038D, theme.primary(), alpha * 0.72F);
        // The impact ring grows from progress 0.16 over 0.32, and a separate fade from 0.42 over
        // 0.42 brings it to zero by the end.
        float impact = smooth(Mth.m_14036_((progress - 0.16F) / 0.32F, 0.0F, 1.0F));
        float impactFade = 1.0F - smooth(Mth.m_14036_((progress - 0.42F) / 0.42F, 0.0F, 1.0F));
        Vec3 ground = origin.m_82549_(forward.m_82490_(3.60D)).m_82520_(0.0D, 0.10D, 0.0D);
        // The ring grows from 0.18 to 4.83 around a point on the ground 3.60 ahead. Its up normal
        // lays it flat.
        double groundRadius = 0.18D + impact * 4.65D;
        drawPlaneRing(c, m, camera, ground, new Vec3(0.0D, 1.0D, 0.0D), groundRadius, 0.052F,
                theme.primary(), alpha * impactFade * 0.78F);
        drawThemedGroundWake(c, m, camera, style, ground, groundRadius, theme, alpha * impactFade);
    }

    /**
     * The weapon line drawn over each slash arc: a diagonal for step 0 and a horizontal sweep 6.1
     * wide for step 1. An end mark for the style follows once reveal passes 0.70.
     */
    private static void drawThemedWeaponStroke(VertexConsumer c, Matrix4f m, Vec3 camera, int style, int step, Vec3 center,
                                               Vec3 forward, Vec3 right, float reveal, YingJieAppearanceTheme theme, float alpha) {
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // Any step other than 0 uses the horizontal start and end, so step 1 sweeps from the right
        // side to the left.
        Vec3 start = step == 0 ? center.m_82549_(right.m_82490_(1.55D)).m_82546_(up.m_82490_(1.42D))
                : center.m_82549_(right.m_82490_(3.05D));
        Vec3 end = step == 0 ? center.m_82546_(right.m_82490_(1.48D)).m_82549_(up.m_82490_(1.62D))
                : center.m_82546_(right.m_82490_(3.05D));
        Vec3 visibleEnd = start.m_165921_(end, reveal);
        drawWorldBeam(c, m, start, visibleEnd, step == 0 ? 0.220F : 0.270F, theme.shadow(), alpha * 0.28F, camera);
        drawWorldBeam(c, m, start, visibleEnd, step == 0 ? 0.085F : 0.105F, theme.primary(), alpha * 0.92F, camera);
        drawWorldBeam(c, m, start, visibleEnd, step == 0 ? 0.026F : 0.030F, theme.accent(), alpha, camera);
        if (step == 1) {
            drawWorldBeam(c, m, start.m_82520_(0.0D, 0.13D, 0.0D), visibleEnd.m_82520_(0.0D, 0.13D, 0.0D),
                    0.025F, theme.secondary(), alpha * 0.55F, camera);
        }
        // The end mark ramps in over the last 30% of reveal; earlier than that the method stops
        // here.
        float terminal = smooth(Mth.m_14036_((reveal - 0.70F) / 0.30F, 0.0F, 1.0F));
        if (terminal <= 0.0F) {
            return;
        }
        if (style == 2) {
            drawPlaneRing(c, m, camera, end, forward, 0.12D + terminal * 0.50D, 0.028F, theme.secondary(), alpha * terminal * 0.80F);
        } else if (style == 3) {
            drawWorldDiamond(c, m, end, 0.150F + terminal * 0.080F, theme.accent(), alpha * terminal);
        } else if (style == 4) {
            drawWorldDiamond(c, m, end.m_82520_(0.0D, 0.05D, 0.0D), 0.180F + terminal * 0.100F, theme.accent(), alpha * terminal);
            drawWorldBeam(c, m, end.m_82546_(right.m_82490_(0.42D * terminal)), end.m_82549_(right.m_82490_(0.42D * terminal)),
                    0.024F, theme.secondary(), alpha * terminal * 0.78F, camera);
        } else if (style == 5) {
            float seal = 0.22F + terminal * 0.12F;
            // The seal cross offsets along world X and world Y rather than along right and up.
            drawWorldBeam(c, m, end.m_82520_(-seal, 0.0D, 0.0D), end.m_82520_(seal, 0.0D, 0.0D),
                    0.022F, theme.accent(), alpha * terminal, camera);
            drawWorldBeam(c, m, end.m_82520_(0.0D, -seal, 0.0D), end.m_82520_(0.0D, seal, 0.0D),
                    0.022F, theme.secondary(), alpha * terminal * 0.82F, camera);
            drawWorldDiamond(c, m, end, 0.085F, theme.primary(), alpha * terminal);
        } else {
            drawWorldDiamond(c, m, end, 0.100F + terminal * 0.080F, theme.primary(), alpha * terminal * 0.72F);
        }
    }

    /**
     * A small spear shape from 1.05 behind center to 1.34 in front of it, revealed from the rear.
     * Once reveal passes 0.72 it gains tip wings and a shoulder mark for the style.
     */
    private static void drawThemedSpearEcho(VertexConsumer c, Matrix4f m, Vec3 camera, int style, Vec3 center,
                                             Vec3 direction, Vec3 side, float reveal, YingJieAppearanceTheme theme, float alpha) {
        if (reveal <= 0.0F) {
            return;
        }
        Vec3 rear = center.m_82546_(direction.m_82490_(1.05D));
        Vec3 tip = center.m_82549_(direction.m_82490_(1.34D));
        Vec3 visibleTip = rear.m_165921_(tip, reveal);
        drawWorldBeam(c, m, rear, visibleTip, 0.090F, theme.shadow(), alpha * 0.28F, camera);
        drawWorldBeam(c, m, rear, visibleTip, 0.032F, theme.primary(), alpha * 0.86F, camera);
        // Below 0.72 only the shaft is drawn. The wings and mark then ramp in over the remaining
        // 0.28.
        if (reveal < 0.72F) {
            return;
        }
        float tipReveal = smooth(Mth.m_14036_((reveal - 0.72F) / 0.28F, 0.0F, 1.0F));
        Vec3 shoulder = tip.m_82546_(direction.m_82490_(0.38D));
        // Style 3 spreads its wings to 0.38, and every other style to 0.28.
        double wing = (style == 3 ? 0.38D : 0.28D) * tipReveal;
        drawWorldBeam(c, m, tip, shoulder.m_82549_(side.m_82490_(wing)), 0.025F, theme.accent(), alpha, camera);
        drawWorldBeam(c, m, tip, shoulder.m_82546_(side.m_82490_(wing)), 0.025F,
                theme.secondary(), alpha * 0.82F, camera);
        if (style == 1) {
            drawCultivatorSeal(c, m, camera, shoulder, side, new Vec3(0.0D, 1.0D, 0.0D),
                    0.16D * tipReveal, theme.primary(), alpha * 0.62F);
        } else if (style == 2) {
            drawPlanePolygon(c, m, camera, shoulder, direction, 0.13D + 0.24D * tipReveal, 6,
                    Math.PI / 6.0D, 0.020F, theme.secondary(), alpha * 0.72F);
        } else if (style == 3) {
            drawWorldDiamond(c, m, shoulder, 0.11F + 0.10F * tipReveal, theme.accent(), alpha * 0.9F);
        } else if (style == 4) {
            drawWorldBeam(c, m, shoulder.m_82546_(side.m_82490_(0.30D * tipReveal)),
                    shoulder.m_82549_(side.m_82490_(0.30D * tipReveal)), 0.026F, theme.secondary(), alpha * 0.84F, camera);
        } else if (style == 5) {
            drawShangqingMinorSeal(c, m, camera, shoulder, direction, side, 0.19D * tipReveal,
                    theme, alpha * 0.78F);
        }
    }

    /**
     * Marks evenly spaced on 86% of the gate radius, in the vertical plane facing along normal.
     * The shape depends on the style, and all of them fade in with reveal.
     */
    private static void drawThemedGateMarks(VertexConsumer c, Matrix4f m, Vec3 camera, int style, Vec3 center,
                                            Vec3 normal, double radius, float reveal,
                                            YingJieAppearanceTheme theme, float alpha) {
        // Side is horizontal and perpendicular to normal. Side and world up together span the gate
        // plane.
        Vec3 side = new Vec3(-normal.f_82481_, 0.0D, normal.f_82479_).m_82541_();
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // Style 4 gets 8 marks, and every other style gets 10.
        int count = style == 4 ? 8 : 10;
        for (int i = 0; i < count; i++) {
            double angle = (float) Math.PI * 2.0F * i / count;
            Vec3 radial = side.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            Vec3 mark = center.m_82549_(radial.m_82490_(radius * 0.86D));
            if (style == 1) {
                // The tangent is perpendicular to the radial direction within the gate plane, so
                // these bars run around the ring.
                Vec3 tangent = up.m_82490_(Math.cos(angle)).m_82546_(side.m_82490_(Math.sin(angle)));
                drawWorldBeam(c, m, mark.m_82546_(tangent.m_82490_(0.12D)), mark.m_82549_(tangent.m_82490_(0.12D)),
                        0.030F, i % 2 == 0 ? theme.primary() : theme.secondary(), alpha * reveal * 0.64F, camera);
            } else if (style == 2) {
                drawPlanePolygon(c, m, camera, mark, normal, i % 2 == 0 ? 0.15D : 0.10D, i % 3 == 0 ? 6 : 4,
                        angle * 0.5D, 0.018F, i % 2 == 0 ? theme.accent() : theme.primary(), alpha * reveal * 0.76F);
            } else if (style == 3) {
                drawWorldDiamond(c, m, mark, i % 3 == 0 ? 0.130F : 0.075F,
                        i % 2 == 0 ? theme.accent() : theme.primary(), alpha * reveal * 0.82F);
            } else if (style == 5) {
                Vec3 tangent = up.m_82490_(Math.cos(angle)).m_82546_(side.m_82490_(Math.sin(angle)));
                drawWorldBeam(c, m, mark.m_82546_(tangent.m_82490_(0.16D)), mark.m_82549_(tangent.m_82490_(0.16D)),
                        0.022F, theme.accent(), alpha * reveal * 0.76F, camera);
                drawWorldBeam(c, m, mark.m_82546_(radial.m_82490_(0.10D)), mark.m_82549_(radial.m_82490_(0.22D)),
                        0.018F, theme.secondary(), alpha * reveal * 0.62F, camera);
            } else {
                // Style 4 and any style without its own branch draw a radial tick, which is longer
                // for style 4.
                double length = style == 4 ? 0.46D : 0.30D;
                drawWorldBeam(c, m, mark.m_82546_(radial.m_82490_(length * 0.35D)),
                        mark.m_82549_(radial.m_82490_(length)), i % 3 == 0 ? 0.040F : 0.024F,
                        i % 2 == 0 ? theme.accent() : theme.secondary(), alpha * reveal * (i % 3 == 0 ? 0.78F : 0.52F), camera);
            }
        }
    }

    /**
     * Spokes on the ground, radiating from the impact point. The shape depends on the style, and
     * their length alternates between 92% and 68% of the ring radius.
     */
    private static void drawThemedGroundWake(VertexConsumer c, Matrix4f m, Vec3 camera, int style, Vec3 center,
                                             double radius, YingJieAppearanceTheme theme, float alpha) {
        int spokes = style == 3 ? 7 : 9;
        for (int i = 0; i < spokes; i++) {
            double angle = (float) Math.PI * 2.0F * i / spokes;
            Vec3 radial = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            // Even spokes are long and odd spokes short. With 9 or 7 spokes the last and first
            // spokes are both even, so two long spokes sit next to each other.
            double outer = radius * (i % 2 == 0 ? 0.92D : 0.68D);
            if (style == 1) {
                Vec3 start = center.m_82549_(radial.m_82490_(radius * 0.14D));
                // The style 1 spoke bends at 58% of its length, 0.10 to one side, and the side
                // alternates from spoke to spoke.
                Vec3 kink = center.m_82549_(radial.m_82490_(outer * 0.58D))
                        .m_82549_(new Vec3(-radial.f_82481_, 0.0D, radial.f_82479_).m_82490_((i % 2 == 0 ? 1.0D : -1.0D) * 0.10D));
                Vec3 end = center.m_82549_(radial.m_82490_(outer));
                drawWorldBeam(c, m, start, kink, 0.025F, theme.shadow(), alpha * 0.54F, camera);
                drawWorldBeam(c, m, kink, end, 0.018F, theme.primary(), alpha * 0.66F, camera);
            } else if (style == 2) {
                Vec3 node = center.m_82549_(radial.m_82490_(outer));
                drawWorldBeam(c, m, center.m_82549_(radial.m_82490_(radius * 0.22D)), node, 0.020F, theme.primary(), alpha * 0.48F, camera);
                drawPlanePolygon(c, m, camera, node, new Vec3(0.0D, 1.0D, 0.0D), 0.11D, 6, angle * 0.5D, 0.017F, theme.accent(), alpha * 0.70F);
            } else if (style == 3) {
                drawWorldDiamond(c, m, center.m_82549_(radial.m_82490_(outer)), i % 3 == 0 ? 0.120F : 0.070F,
                        i % 2 == 0 ? theme.accent() : theme.primary(), alpha * 0.72F);
            } else if (style == 4) {
                Vec3 inner = center.m_82549_(radial.m_82490_(radius * 0.15D));
                Vec3 end = center.m_82549_(radial.m_82490_(outer));
                drawWorldBeam(c, m, inner, end, i % 3 == 0 ? 0.036F : 0.024F, i % 2 == 0 ? theme.secondary() : theme.primary(), alpha * 0.62F, camera);
                drawWorldBeam(c, m, end.m_82520_(0.0D, 0.02D, 0.0D), end.m_82520_(0.0D, 0.30D, 0.0D), 0.024F, theme.accent(), alpha * 0.60F, camera);
            } else if (style == 5) {
                Vec3 inner = center.m_82549_(radial.m_82490_(radius * 0.20D));
                Vec3 end = center.m_82549_(radial.m_82490_(outer));
                Vec3 tangent = new Vec3(-radial.f_82481_, 0.0D, radial.f_82479_);
                drawWorldBeam(c, m, inner, end, 0.019F, theme.secondary(), alpha * 0.52F, camera);
                drawWorldBeam(c, m, end.m_82546_(tangent.m_82490_(0.11D)), end.m_82549_(tangent.m_82490_(0.11D)), 0.021F, theme.accent(), alpha * 0.68F, camera);
            } else {
                drawWorldBeam(c, m, center.m_82549_(radial.m_82490_(radius * 0.18D)), center.m_82549_(radial.m_82490_(outer)),
                        0.026F, i % 2 == 0 ? theme.secondary() : theme.primary(), alpha * 0.58F, camera);
            }
        }
    }

    /**
     * Extra detail on each slash arc, depending on the style. The tilt and angle range match
     * drawOriginalGradeCombo and drawThemedSlashArc, so the marks fall on the drawn arc.
     */
    private static void drawFamilyEdge(VertexConsumer c, Matrix4f m, Vec3 camera, int style, int step, Vec3 center,
                                       Vec3 forward, Vec3 right, double radius, float reveal, boolean reverse,
                                       YingJieAppearanceTheme theme, float alpha) {
        if (style == 2) {
            drawPlaneRing(c, m, camera, center, forward, radius * (0.38D + reveal * 0.18D),
                    0.020F, theme.secondary(), alpha * 0.44F);
        } else if (style == 1) {
            int marks = step == 0 ? 3 : 5;
            for (int i = 0; i < marks; i++) {
                // Marks are spaced evenly inside the arc and kept away from its ends. Example with
                // 3 marks: p is 0.25, 0.5 and 0.75, which maps to angles -0.59, 0 and 0.59.
                double p = (i + 1.0D) / (marks + 1.0D);
                double directed = reverse ? 1.0D - p : p;
                double angle = Mth.m_14139_(directed, -1.18D, 1.18D);
                Vec3 mark = themedArcPoint(center, right, new Vec3(0.0D, 1.0D, 0.0D), forward,
                        angle, radius * 0.95D, Math.toRadians(step == 0 ? 34.0D : -18.0D));
                drawWorldBeam(c, m, mark.m_82520_(0.0D, -0.10D, 0.0D), mark.m_82520_(0.0D, 0.10D, 0.0D),
                        0.020F, i % 2 == 0 ? theme.primary() : theme.secondary(), alpha * 0.58F, camera);
            }
        } else if (style == 3) {
            int stars = step == 0 ? 4 : 6;
            for (int i = 0; i < stars; i++) {
                double p = (i + 1.0D) / (stars + 1.0D);
                double directed = reverse ? 1.0D - p : p;
                double angle = Mth.m_14139_(directed, -1.18D, 1.18D);
                Vec3 star = themedArcPoint(center, right, new Vec3(0.0D, 1.0D, 0.0D), forward,
                        angle, radius, Math.toRadians(step == 0 ? 34.0D : -18.0D));
                drawWorldDiamond(c, m, star, i % 3 == 0 ? 0.110F : 0.065F,
                        i % 2 == 0 ? theme.accent() : theme.primary(), alpha * 0.74F);
            }
        } else if (style == 4) {
            // A second, thinner arc 5% wider and slightly in front of the main arc, revealed along
            // with it.
            drawThemedSlashArc(c, m, center.m_82549_(forward.m_82490_(0.12D)), forward, radius * 1.05D,
                    Math.toRadians(step == 0 ? 34.0D : -18.0D), reveal, reverse, 0.032D,
                    theme.secondary(), alpha * 0.70F);
        } else if (style == 5) {
            // A thinner arc slightly behind the main arc with a shifted tilt. It sweeps the
            // opposite way because reverse is inverted.
            drawThemedSlashArc(c, m, center.m_82546_(forward.m_82490_(0.12D)), forward, radius * 0.91D,
                    Math.toRadians(step == 0 ? 29.0D : -23.0D), reveal, !reverse, 0.022D,
                    theme.secondary(), alpha * 0.50F);
        }
    }

    /**
     * A curved band along the upper part of a tilted ellipse, drawn as 34 quads between radius -
     * halfWidth and radius + halfWidth and revealed one whole segment at a time.
     */
    private static void drawThemedSlashArc(VertexConsumer c, Matrix4f m, Vec3 center, Vec3 forward, double radius,
                                           double tilt, float reveal, boolean reverse, double halfWidth, int rgb, float alpha) {
        if (alpha <= 0.002F || reveal <= 0.0F) {
            return;
        }
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82541_();
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        int segments = 34;
        // Example: reveal 0.5 shows ceil(17) = 17 segments. Unlike drawTaperedPlaneStroke, the
        // last segment is shown whole rather than cut at reveal.
        int visible = Math.max(1, Mth.m_14167_(segments * reveal));
        // The sweep covers ±1.18 radians, about ±67.6 degrees around the top of the ellipse.
        // Reverse swaps its start and end.
        double start = reverse ? 1.18D : -1.18D;
        double end = reverse ? -1.18D : 1.18D;
        for (int i = 0; i < visible; i++) {
            double a0 = Mth.m_14139_(i / (double) segments, start, end);
            double a1 = Mth.m_14139_((i + 1) / (double) segments, start, end);
            Vec3 p0o = themedArcPoint(center, right, up, forward, a0, radius + halfWidth, tilt);
            Vec3 p1o = themedArcPoint(center, right, up, forward, a1, radius + halfWidth, tilt);
            Vec3 p1i = themedArcPoint(center, right, up, forward, a1, radius - halfWidth, tilt);
            Vec3 p0i = themedArcPoint(center, right, up, forward, a0, radius - halfWidth, tilt);
            // The leading segment is dimmed to 35% while reveal is below 0.98.
            float head = i == visible - 1 && reveal < 0.98F ? 0.35F : 1.0F;
            // The outer edge is fully opaque and the inner edge is at 46%, which gives the band a
            // fade across its width.
            vertex(c, m, p0o, rgb, alpha);
            vertex(c, m, p1o, rgb, alpha * head);
            vertex(c, m, p1i, rgb, alpha * 0.46F * head);
            vertex(c, m, p0i, rgb, alpha * 0.46F);
        }
    }

    /**
     * A point on an ellipse 0.72 times as tall as it is wide. At angle 0 the point is at the top,
     * so for angle 0, radius 2 and tilt 0 it lies 1.44 above center.
     */
    private static Vec3 themedArcPoint(Vec3 center, Vec3 right, Vec3 up, Vec3 forward,
                                       double angle, double radius, double tilt) {
        double x = Math.sin(angle) * radius;
        double y = Math.cos(angle) * radius * 0.72D;
        // Rotates the ellipse point by tilt within the plane of right and up.
        double tx = x * Math.cos(tilt) - y * Math.sin(tilt);
        double ty = x * Math.sin(tilt) + y * Math.cos(tilt);
        // Bulges forward by the cosine of the angle, so the middle of the arc is 0.12 ahead and
        // the ends at ±1.18 radians are about 0.046 ahead.
        return center.m_82549_(right.m_82490_(tx)).m_82549_(up.m_82490_(ty))
                .m_82549_(forward.m_82490_(Math.cos(angle) * 0.12D));
    }

    /**
     * A closed ring of 30 beams in the plane perpendicular to normal.
     */
    private static void drawPlaneRing(VertexConsumer c, Matrix4f m, Vec3 camera, Vec3 center, Vec3 normal, double radius,
                                      float width, int rgb, float alpha) {
        Vec3 right = new Vec3(-normal.f_82481_, 0.0D, normal.f_82479_);
        // A vertical normal gives a zero horizontal axis, so world X is used. For a normal of
        // (0,1,0), right becomes (1,0,0) and up becomes (0,1,0) × (1,0,0) = (0,0,-1), which lays
        // the ring flat.
        if (right.m_82556_() < 0.0000001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.m_82541_();
        Vec3 up = normal.m_82537_(right).m_82541_();
        Vec3 previous = center.m_82549_(right.m_82490_(radius));
        // Step 30 comes back to angle 2π, which closes the ring onto its first point.
        for (int i = 1; i <= 30; i++) {
            double angle = (float) Math.PI * 2.0F * i / 30.0D;
            Vec3 next = center.m_82549_(right.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(up.m_82490_(Math.sin(angle) * radius));
            drawWorldBeam(c, m, previous, next, width, rgb, alpha, camera);
            previous = next;
        }
    }

    /**
     * Stacks three arched brush strokes, or four for step 3. A scale for the style sets their
     * width and how far forward they spread, and the core colour depends on the style.
     */
    private static void drawSignatureSlash(VertexConsumer c, Matrix4f m, Vec3 camera, int style, int step,
                                           Vec3 center, Vec3 forward, Vec3 right, double length,
                                           boolean reverse, float progress,
                                           YingJieAppearanceTheme theme, float alpha) {
        // Example: style 4 at step 3 gives a base width of 0.24 * 1.18 = 0.2832 and a spread of
        // 0.22 * 1.18 = 0.2596.
        double familyScale = switch (style) {
            case 1 -> 0.82D;
            case 2 -> 0.92D;
            case 3 -> 0.78D;
            case 4 -> 1.18D;
            case 5 -> 0.88D;
            default -> 1.0D;
        };
        double baseWidth = (step == 3 ? 0.240D : 0.150D) * familyScale;
        double spread = (step == 3 ? 0.220D : 0.130D) * familyScale;
        int core = switch (style) {
            case 1 -> theme.shadow();
            case 2 -> theme.primary();
            case 3 -> theme.secondary();
            case 4 -> theme.secondary();
            case 5 -> theme.primary();
            default -> theme.primary();
        };

        // The layers move forward from -0.035 to spread to 1.72 times spread, and grow thinner
        // from full to 62% to 22% of the base width.
        drawBrushSlash(c, m, camera, center.m_82549_(forward.m_82490_(-0.035D)), forward, right, length,
                baseWidth, reverse, progress, theme.shadow(), alpha * 0.62F);
        drawBrushSlash(c, m, camera, center.m_82549_(forward.m_82490_(spread)), forward, right, length * 0.98D,
                baseWidth * 0.62D, reverse, progress, core, alpha * 0.92F);
        drawBrushSlash(c, m, camera, center.m_82549_(forward.m_82490_(spread * 1.72D)), forward, right, length * 0.94D,
                baseWidth * 0.22D, reverse, progress, theme.accent(), alpha);
        if (step == 3) {
            drawBrushSlash(c, m, camera, center.m_82549_(forward.m_82490_(-0.20D)).m_82520_(0.0D, -0.13D, 0.0D),
                    forward, right, length * 1.08D, baseWidth * 0.48D, reverse, progress + 0.07F,
                    theme.secondary(), alpha * 0.54F);
        }
    }

    /**
     * Short slanted beams spread across the slash, each dropping 0.82 and pulling 0.68 back from a
     * crown point above it.
     */
    private static void drawHeavenfallFragments(VertexConsumer c, Matrix4f m, Vec3 camera, Vec3 center, Vec3 forward,
                                                Vec3 right, double length, int step, YingJieAppearanceTheme theme, float alpha) {
        int fragments = step == 3 ? 6 : 3;
        for (int i = 0; i < fragments; i++) {
            // Positions centred on zero. Example with 3 fragments: p is -1/3, 0 and 1/3 of the
            // slash length, before the 0.92 scaling.
            double p = (i + 0.5D) / fragments - 0.5D;
            double offset = p * length * 0.92D;
            double height = 0.42D + (i % 3) * 0.22D;
            Vec3 crown = center.m_82549_(right.m_82490_(offset)).m_82549_(forward.m_82490_(0.34D + (i & 1) * 0.10D)).m_82520_(0.0D, height, 0.0D);
            // Even fragments lean toward right and odd ones away from it.
            Vec3 cut = crown.m_82549_(right.m_82490_((i & 1) == 0 ? 0.20D : -0.20D)).m_82549_(forward.m_82490_(-0.68D)).m_82520_(0.0D, -0.82D, 0.0D);
            drawWorldBeam(c, m, crown, cut, step == 3 ? 0.050F : 0.035F, (i % 3 == 0) ? theme.accent() : theme.primary(), alpha * (0.46F + (i % 2) * 0.16F), camera);
        }
    }

    /**
     * An 18-segment arch spanning length along right. It rises to height in the middle, dips to
     * 28% of height below centre at both ends, and bows 0.16 forward at its middle.
     */
    private static void drawPlanarArc(VertexConsumer c, Matrix4f m, Vec3 center, Vec3 forward, Vec3 right, double length,
                                      double height, boolean reverse, float progress, int rgb, float alpha) {
        int segments = 18;
        Vec3 previous = null;
        for (int i = 0; i <= segments; i++) {
            float p = i / (float) segments;
            float directed = reverse ? 1 - p : p;
            // The zero camera constant makes each beam widen sideways from world up, so the arch
            // is drawn as a horizontal flat ribbon.
            Vec3 point = center.m_82549_(right.m_82490_((directed - 0.5D) * length))
                    .m_82520_(0.0D, Math.sin(directed * Math.PI) * height - height * 0.28D, 0.0D)
                    .m_82549_(forward.m_82490_(Math.cos(directed * Math.PI) * 0.16D));
            if (previous != null) {
                drawWorldBeam(c, m, previous, point, 0.025F + Mth.m_14031_(p * (float) Math.PI) * 0.055F, rgb, alpha, Vec3.f_82478_);
            }
            previous = point;
        }
    }

    /**
     * A row of diamonds across the slash. Their depth jitter comes from hashing the seed, so the
     * same seed gives the same layout every frame.
     */
    private static void drawSealMarks(VertexConsumer c, Matrix4f m, Vec3 center, Vec3 forward, Vec3 right, int step,
                                      long seed, YingJieAppearanceTheme theme, float alpha) {
        int count = step == 3 ? 7 : 4;
        for (int i = 0; i < count; i++) {
            double p = (i + 1.0D) / (count + 1.0D);
            // The jitter stays within ±0.18 along forward.
            double jitter = hashSigned(seed + i * 31L) * 0.18D;
            Vec3 point = center.m_82549_(right.m_82490_((p - 0.5D) * (step == 3 ? 4.8D : 3.1D)))
                    .m_82549_(forward.m_82490_(jitter))
                    .m_82520_(0.0D, 0.10D + (i % 3) * 0.13D, 0.0D);
            drawWorldDiamond(c, m, point, step == 3 ? 0.16F : 0.11F, (i % 2 == 0) ? theme.secondary() : theme.primary(), alpha * 0.78F);
        }
    }

    /**
     * Diamonds on an ellipse in the right/up plane that turns with progress, 1.72 by 1.15 for step
     * 3 and 1.10 by 0.68 otherwise.
     */
    private static void drawArcaneNodes(VertexConsumer c, Matrix4f m, Vec3 center, Vec3 forward, Vec3 right, int step,
                                        float progress, YingJieAppearanceTheme theme, float alpha) {
        int nodes = step == 3 ? 8 : 5;
        for (int i = 0; i < nodes; i++) {
            float a = (float) Math.PI * 2.0F * i / nodes + progress * 0.65F;
            Vec3 p = center.m_82549_(right.m_82490_(Mth.m_14089_(a) * (step == 3 ? 1.72D : 1.10D)))
                    .m_82520_(0.0D, Mth.m_14031_(a) * (step == 3 ? 1.15D : 0.68D), 0.0D)
                    .m_82549_(forward.m_82490_(0.10D));
            drawWorldDiamond(c, m, p, 0.085F, (i % 2 == 0) ? theme.accent() : theme.primary(), alpha * 0.88F);
        }
    }

    /**
     * An arching chain of stars across length, pushed forward or back by amounts from the seed
     * hash. Each star is joined to the one before it.
     */
    private static void drawConstellationTrail(VertexConsumer c, Matrix4f m, Vec3 camera, Vec3 center, Vec3 forward,
                                               Vec3 right, double length, int step, long seed,
                                               YingJieAppearanceTheme theme, float alpha) {
        int stars = step == 3 ? 9 : 6;
        Vec3 previous = null;
        for (int i = 0; i < stars; i++) {
            double p = i / (double) (stars - 1);
            double y = Math.sin(p * Math.PI) * (step == 3 ? 1.45D : 0.85D) - 0.25D;
            double depth = hashSigned(seed + i * 47L) * 0.18D;
            Vec3 star = center.m_82549_(right.m_82490_((p - 0.5D) * length)).m_82520_(0.0D, y, 0.0D).m_82549_(forward.m_82490_(depth));
            drawWorldDiamond(c, m, star, (i % 3 == 0) ? 0.13F : 0.075F, (i % 2 == 0) ? theme.accent() : theme.primary(), alpha * 0.92F);
            if (previous != null) {
                drawWorldBeam(c, m, previous, star, 0.018F, theme.secondary(), alpha * 0.38F, camera);
            }
            previous = star;
        }
    }

    /**
     * An arched accent ribbon with upright slips evenly spaced along a matching arch.
     */
    private static void drawEdictSlash(VertexConsumer c, Matrix4f m, Vec3 camera, Vec3 center, Vec3 forward, Vec3 right,
                                       double length, int step, boolean reverse, float progress,
                                       YingJieAppearanceTheme theme, float alpha) {
        drawPlanarArc(c, m, center, forward, right, length, step == 3 ? 1.55D : 0.92D, reverse, progress, theme.accent(), alpha * 0.94F);
        int slips = step == 3 ? 7 : 4;
        for (int i = 0; i < slips; i++) {
            double p = (i + 0.5D) / slips;
            Vec3 base = center.m_82549_(right.m_82490_((p - 0.5D) * length * 0.92D))
                    .m_82520_(0.0D, Math.sin(p * Math.PI) * (step == 3 ? 1.25D : 0.72D), 0.0D);
            drawWorldBeam(c, m, base.m_82520_(0.0D, -0.28D, 0.0D), base.m_82520_(0.0D, 0.28D, 0.0D), 0.045F,
                    (i % 2 == 0) ? theme.primary() : theme.secondary(), alpha * 0.74F, camera);
        }
    }

    /**
     * An arched ribbon of 24 beams that ripples forward and back. The ripple moves with progress,
     * and every fifth beam takes the accent colour.
     */
    private static void drawScriptRibbon(VertexConsumer c, Matrix4f m, Vec3 camera, Vec3 center, Vec3 forward,
                                         Vec3 right, double length, int step, float progress,
                                         YingJieAppearanceTheme theme, float alpha) {
        int segments = 24;
        Vec3 previous = null;
        for (int i = 0; i <= segments; i++) {
            double p = i / (double) segments;
            double lateral = (p - 0.5D) * length;
            double y = Math.sin(p * Math.PI) * (step == 3 ? 1.22D : 0.76D) - 0.18D;
            // Sine over p * 5π gives 2.5 ripple cycles across the ribbon, at most 0.12 in depth.
            double wave = Math.sin(p * Math.PI * 5.0D + progress * (float) Math.PI * 2.0F) * 0.12D;
            Vec3 point = center.m_82549_(right.m_82490_(lateral)).m_82520_(0.0D, y, 0.0D).m_82549_(forward.m_82490_(wave));
            if (previous != null) {
                drawWorldBeam(c, m, previous, point, 0.020F + Mth.m_14031_((float) p * (float) Math.PI) * 0.020F, (i % 5 == 0) ? theme.accent() : theme.secondary(), alpha * 0.72F, camera);
            }
            previous = point;
        }
    }

    /**
     * A small gate at base: two posts 0.70 tall and 0.44 apart along the tangent of the given
     * angle, joined by a lintel at 0.62.
     */
    private static void drawJadeGate(VertexConsumer c, Matrix4f m, Vec3 base, float angle,
                                     YingJieAppearanceTheme theme, float alpha) {
        Vec3 radial = new Vec3(Mth.m_14089_(angle), 0.0D, Mth.m_14031_(angle));
        Vec3 tangent = new Vec3(-radial.f_82481_, 0.0D, radial.f_82479_);
        Vec3 left = base.m_82549_(tangent.m_82490_(-0.22D));
        Vec3 right = base.m_82549_(tangent.m_82490_(0.22D));
        drawWorldBeam(c, m, left, left.m_82520_(0.0D, 0.70D, 0.0D), 0.035F, theme.primary(), alpha * 0.76F, Vec3.f_82478_);
        drawWorldBeam(c, m, right, right.m_82520_(0.0D, 0.70D, 0.0D), 0.035F, theme.primary(), alpha * 0.76F, Vec3.f_82478_);
        drawWorldBeam(c, m, left.m_82520_(0.0D, 0.62D, 0.0D), right.m_82520_(0.0D, 0.62D, 0.0D), 0.050F, theme.secondary(), alpha * 0.90F, Vec3.f_82478_);
    }

    /**
     * A post of the given height with a crossbar at 72% of that height, running along world X.
     */
    private static void drawVerticalStroke(VertexConsumer c, Matrix4f m, Vec3 base, float height, int rgb, float alpha) {
        drawWorldBeam(c, m, base, base.m_82520_(0.0D, height, 0.0D), 0.028F, rgb, alpha, Vec3.f_82478_);
        drawWorldBeam(c, m, base.m_82520_(-0.09D, height * 0.72D, 0.0D), base.m_82520_(0.09D, height * 0.72D, 0.0D), 0.022F, rgb, alpha * 0.72F, Vec3.f_82478_);
    }

    /**
     * Lays a square sigil flat at the current pose origin, turned by rotationDegrees about the
     * vertical. Nothing is drawn for an unknown style or slot, or near-zero alpha.
     */
    public static void renderGroundSigil(PoseStack poseStack, MultiBufferSource buffers, int style, int slot,
                                         float size, float rotationDegrees, float alpha) {
        RenderType type = sigilType(style, slot);
        if (type == null || alpha <= 0.001F) {
            return;
        }
        poseStack.m_85836_();
        // The quad is built in the XY plane. The first rotation spins it about the vertical axis,
        // and the second tips it 90 degrees onto the ground.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotationDegrees));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        drawTexturedQuad(poseStack, buffers.m_6299_(type), size, alpha, YingJieAppearanceTheme.of(style).primary());
        poseStack.m_85849_();
    }

    /**
     * Square billboard with no rotation.
     */
    public static void renderBillboardSigil(PoseStack poseStack, MultiBufferSource buffers, int style, int slot,
                                            Vec3 position, float size, float alpha) {
        renderBillboardSigil(poseStack, buffers, style, slot, position, size, size, 0.0F, alpha);
    }

    /**
     * A camera-facing sigil at position. The quad is turned by the camera orientation from the
     * client's render dispatcher and then spun in its own plane.
     */
    public static void renderBillboardSigil(PoseStack poseStack, MultiBufferSource buffers, int style, int slot,
                                            Vec3 position, float width, float height, float rotationDegrees, float alpha) {
        RenderType type = sigilType(style, slot);
        if (type == null || alpha <= 0.001F) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_85837_(position.f_82479_, position.f_82480_, position.f_82481_);
        // Applying the camera orientation makes the XY-plane quad face the viewer.
        poseStack.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotationDegrees));
        drawTexturedQuad(poseStack, buffers.m_6299_(type), width, height, alpha,
                YingJieAppearanceTheme.of(style).primary());
        poseStack.m_85849_();
    }

    private static void renderLocalSigil(PoseStack poseStack, MultiBufferSource buffers, int style, int slot,
                                         float z, float size, float rotation, float alpha) {
        renderLocalSigil(poseStack, buffers, style, slot, z, size, size, rotation, alpha);
    }

    /**
     * A sigil in the caller's local frame. It is moved along local Z and spun about that axis, so
     * it stays across the blade or shaft of the effect it belongs to.
     */
    private static void renderLocalSigil(PoseStack poseStack, MultiBufferSource buffers, int style, int slot,
                                         float z, float width, float height, float rotation, float alpha) {
        RenderType type = sigilType(style, slot);
        if (type == null || alpha <= 0.001F) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, 0.0D, z);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation));
        drawTexturedQuad(poseStack, buffers.m_6299_(type), width, height, alpha, YingJieAppearanceTheme.of(style).primary());
        poseStack.m_85849_();
    }

    private static void drawTexturedQuad(PoseStack poseStack, VertexConsumer consumer, float size, float alpha, int rgb) {
        drawTexturedQuad(poseStack, consumer, size, size, alpha, rgb);
    }

    /**
     * A quad centred on the pose origin in the XY plane, tinted by rgb. Width and height are full
     * sizes, so each corner sits half of each away from the centre.
     */
    private static void drawTexturedQuad(PoseStack poseStack, VertexConsumer consumer, float width, float height,
                                         float alpha, int rgb) {
        float halfWidth = width * 0.5F;
        float halfHeight = height * 0.5F;
        PoseStack.Pose pose = poseStack.m_85850_();
        // Corners go counter-clockwise from the bottom left. V is 1 at the bottom and 0 at the
        // top, so the texture appears upright with +Y up.
        texturedVertex(consumer, pose, -halfWidth, -halfHeight, 0.0F, 0.0F, 1.0F, rgb, alpha);
        texturedVertex(consumer, pose, halfWidth, -halfHeight, 0.0F, 1.0F, 1.0F, rgb, alpha);
        texturedVertex(consumer, pose, halfWidth, halfHeight, 0.0F, 1.0F, 0.0F, rgb, alpha);
        texturedVertex(consumer, pose, -halfWidth, halfHeight, 0.0F, 0.0F, 0.0F, rgb, alpha);
    }

    private static void texturedVertex(VertexConsumer consumer, PoseStack.Pose pose,
                                       float x, float y, float z, float u, float v, int rgb, float alpha) {
        // Each vertex carries a colour tint, texture coordinates, the no-overlay constant, the
        // fixed light value, and a +Z normal transformed by the pose's normal matrix.
        consumer.m_252986_(pose.m_252922_(), x, y, z)
                .m_85950_(red(rgb), green(rgb), blue(rgb), alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    /**
     * A flat ring of quads at a height of 0.025, with half-width width around radius. The inner
     * edge is drawn at 42% alpha.
     */
    private static void drawGroundRing(VertexConsumer c, Matrix4f m, float radius, float width, float phase, int rgb,
                                       float alpha, int segments, int gapPeriod) {
        for (int i = 0; i < segments; i++) {
            // Example with 40 segments and a gap period of 7: slots 6, 13, 20, 27 and 34 are
            // skipped, so 35 quads are drawn.
            if (gapPeriod > 0 && i % gapPeriod == gapPeriod - 1) {
                continue;
            }
            float a = (float) Math.PI * 2.0F * i / segments + phase;
            // With gaps on, each quad covers only 0.78 of its slot. Together with the skipped
            // slots this gives both short and long breaks in the ring.
            float b = (float) Math.PI * 2.0F * (i + (gapPeriod > 0 ? 0.78F : 1.0F)) / segments + phase;
            vertex(c, m, Mth.m_14089_(a) * (radius + width), 0.025F, Mth.m_14031_(a) * (radius + width), rgb, alpha);
            vertex(c, m, Mth.m_14089_(b) * (radius + width), 0.025F, Mth.m_14031_(b) * (radius + width), rgb, alpha);
            vertex(c, m, Mth.m_14089_(b) * (radius - width), 0.025F, Mth.m_14031_(b) * (radius - width), rgb, alpha * 0.42F);
            vertex(c, m, Mth.m_14089_(a) * (radius - width), 0.025F, Mth.m_14031_(a) * (radius - width), rgb, alpha * 0.42F);
        }
    }

    /**
     * The same broken ring as drawGroundRing, but in the local XY plane at depth z, covering 0.76
     * of each slot and fading the inner edge to 36%.
     */
    private static void drawBrokenLocalRing(VertexConsumer c, Matrix4f m, float z, float radius, float width,
                                            float phase, int segments, int gapPeriod, int rgb, float alpha) {
        for (int i = 0; i < segments; i++) {
            if (gapPeriod > 0 && i % gapPeriod == gapPeriod - 1) {
                continue;
            }
            float a = (float) Math.PI * 2.0F * i / segments + phase;
            float b = (float) Math.PI * 2.0F * (i + (gapPeriod > 0 ? 0.76F : 1.0F)) / segments + phase;
            vertex(c, m, Mth.m_14089_(a) * (radius + width), Mth.m_14031_(a) * (radius + width), z, rgb, alpha);
            vertex(c, m, Mth.m_14089_(b) * (radius + width), Mth.m_14031_(b) * (radius + width), z, rgb, alpha);
            vertex(c, m, Mth.m_14089_(b) * (radius - width), Mth.m_14031_(b) * (radius - width), z, rgb, alpha * 0.36F);
            vertex(c, m, Mth.m_14089_(a) * (radius - width), Mth.m_14031_(a) * (radius - width), z, rgb, alpha * 0.36F);
        }
    }

    /**
     * A four-sided tube running along local Z from startZ to startZ + length. Its corners lie on
     * the ±X and ±Y axes, and its half-size changes from startRadius to endRadius. Both ends are
     * left open.
     */
    private static void drawDiamond(VertexConsumer c, Matrix4f m, float startZ, float startRadius, float length,
                                    float endRadius, int rgb, float alpha) {
        float endZ = startZ + length;
        // Each row gives the X and Y of one corner, in the order +Y, +X, -Y, -X. Both ends use the
        // same order so the side quads join up.
        float[][] start = {{0.0F, startRadius}, {startRadius, 0.0F}, {0.0F, -startRadius}, {-startRadius, 0.0F}};
        float[][] end = {{0.0F, endRadius}, {endRadius, 0.0F}, {0.0F, -endRadius}, {-endRadius, 0.0F}};
        for (int side = 0; side < 4; side++) {
            int next = (side + 1) % 4;
            // The start ring is drawn at 72% alpha, so each side brightens toward the end.
            vertex(c, m, start[side][0], start[side][1], startZ, rgb, alpha * 0.72F);
            vertex(c, m, start[next][0], start[next][1], startZ, rgb, alpha * 0.72F);
            vertex(c, m, end[next][0], end[next][1], endZ, rgb, alpha);
            vertex(c, m, end[side][0], end[side][1], endZ, rgb, alpha);
        }
    }

    /**
     * A ribbon between two local points, widened perpendicular to their XY difference only. The Z
     * difference does not affect its orientation.
     */
    private static void drawLocalBeam(VertexConsumer c, Matrix4f m, float ax, float ay, float az, float bx, float by,
                                      float bz, float width, int rgb, float alpha) {
        float dx = bx - ax;
        float dy = by - ay;
        float length = Mth.m_14116_(dx * dx + dy * dy);
        // If the points differ only in Z, the ribbon is widened along local X, since there is no
        // XY direction to be perpendicular to.
        float sx = length < 0.00001F ? width : -dy / length * width;
        float sy = length < 0.00001F ? 0.0F : dx / length * width;
        vertex(c, m, ax + sx, ay + sy, az, rgb, alpha);
        vertex(c, m, bx + sx, by + sy, bz, rgb, alpha);
        vertex(c, m, bx - sx, by - sy, bz, rgb, alpha * 0.48F);
        vertex(c, m, ax - sx, ay - sy, az, rgb, alpha * 0.48F);
    }

    /**
     * A flat rhombus facing along Z with half-size size. The top and bottom points are at full
     * alpha, and the sides at 72%.
     */
    private static void drawLocalDiamond(VertexConsumer c, Matrix4f m, float x, float y, float z, float size,
                                         int rgb, float alpha) {
        vertex(c, m, x, y + size, z, rgb, alpha);
        vertex(c, m, x + size, y, z, rgb, alpha * 0.72F);
        vertex(c, m, x, y - size, z, rgb, alpha);
        vertex(c, m, x - size, y, z, rgb, alpha * 0.72F);
    }

    /**
     * A rhombus in the world XY plane around center, which does not turn toward the camera.
     */
    private static void drawWorldDiamond(VertexConsumer c, Matrix4f m, Vec3 center, float size, int rgb, float alpha) {
        vertex(c, m, (float) center.f_82479_, (float) center.f_82480_ + size, (float) center.f_82481_, rgb, alpha);
        vertex(c, m, (float) center.f_82479_ + size, (float) center.f_82480_, (float) center.f_82481_, rgb, alpha * 0.70F);
        vertex(c, m, (float) center.f_82479_, (float) center.f_82480_ - size, (float) center.f_82481_, rgb, alpha);
        vertex(c, m, (float) center.f_82479_ - size, (float) center.f_82480_, (float) center.f_82481_, rgb, alpha * 0.70F);
    }

    /**
     * A quad from start to end, offset by width on each side. It is widened perpendicular to both
     * its direction and the line to the camera, so it faces the viewer.
     */
    private static void drawWorldBeam(VertexConsumer c, Matrix4f m, Vec3 start, Vec3 end, float width, int rgb,
                                      float alpha, Vec3 camera) {
        Vec3 direction = end.m_82546_(start);
        // Zero-length beams are skipped; otherwise the cross products below would have no
        // direction.
        if (direction.m_82556_() < 0.0000001D) {
            return;
        }
        Vec3 midpoint = start.m_82549_(end).m_82490_(0.5D);
        // The Vec3.f_82478_ constant, matched by identity, selects world up instead of a camera
        // position. Such beams are widened horizontally and lie flat, while an equal but separate
        // zero vector is treated as a camera position.
        Vec3 towardCamera = camera == Vec3.f_82478_ ? new Vec3(0.0D, 1.0D, 0.0D) : camera.m_82546_(midpoint);
        // If the beam points straight at the camera, world up is used next and then world X. This
        // keeps side from being a zero vector.
        Vec3 side = direction.m_82537_(towardCamera);
        if (side.m_82556_() < 0.0000001D) {
            side = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        }
        if (side.m_82556_() < 0.0000001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        // Width is a half-width: the quad spans twice width across.
        side = side.m_82541_().m_82490_(width);
        Vec3 startPlus = start.m_82549_(side);
        Vec3 endPlus = end.m_82549_(side);
        Vec3 startMinus = start.m_82546_(side);
        Vec3 endMinus = end.m_82546_(side);
        // The plus side is drawn at full alpha and the minus side at 48%, so each beam fades
        // across its width.
        vertex(c, m, startPlus, rgb, alpha);
        vertex(c, m, endPlus, rgb, alpha);
        vertex(c, m, endMinus, rgb, alpha * 0.48F);
        vertex(c, m, startMinus, rgb, alpha * 0.48F);
    }

    private static void vertex(VertexConsumer c, Matrix4f m, Vec3 p, int rgb, float alpha) {
        vertex(c, m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_, rgb, alpha);
    }

    /**
     * Writes position and colour only, with alpha clamped to 0..1. That means any alpha product
     * above 1 or below 0 still produces a valid colour.
     */
    private static void vertex(VertexConsumer c, Matrix4f m, float x, float y, float z, int rgb, float alpha) {
        c.m_252986_(m, x, y, z).m_85950_(red(rgb), green(rgb), blue(rgb), Mth.m_14036_(alpha, 0.0F, 1.0F)).m_5752_();
    }

    /**
     * Ground-sigil rotation in degrees. Style 1 sways ±2.5 degrees, styles 2 and 3 spin at
     * different rates, style 4 stays still, and style 5 turns backward.
     */
    private static float rotationFor(int style, float time) {
        return switch (style) {
            case 1 -> Mth.m_14031_(time * 0.018F) * 2.5F;
            case 2 -> time * 0.42F;
            case 3 -> time * 0.11F;
            case 4 -> 0.0F;
            case 5 -> -time * 0.08F;
            default -> 0.0F;
        };
    }

    /**
     * Degrees of rotation per unit of age for the rear spear sigils. Negative rates turn them the
     * other way.
     */
    private static float familyLocalRotation(int style) {
        return switch (style) {
            case 2 -> 0.42F;
            case 3 -> -0.18F;
            case 4 -> 0.05F;
            case 5 -> -0.11F;
            case 1 -> 0.08F;
            default -> 0.10F;
        };
    }

    /**
     * Drops the Y component and normalizes. A vertical or zero direction falls back to +Z; for
     * example, (3, 5, 4) gives (0.6, 0, 0.8).
     */
    private static Vec3 horizontal(Vec3 direction) {
        Vec3 flat = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        return flat.m_82556_() < 0.0000001D ? new Vec3(0.0D, 0.0D, 1.0D) : flat.m_82541_();
    }

    /**
     * The one style range every public entry point checks before drawing.
     */
    private static boolean validAlternate(int style) {
        return style >= 1 && style <= 5;
    }

    /**
     * Smoothstep curve 3v² - 2v³, so 0 gives 0, 1 gives 1 and 0.25 gives 0.15625. Inputs here are
     * clamped to 0..1 first, apart from a few reveal-based calls made only once reveal is past its
     * threshold.
     */
    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Mixes the bits of value with three xor-shift and two multiply rounds. Only the low 16 bits
     * are kept and mapped onto -1..1, so equal inputs always give the same offset.
     */
    private static double hashSigned(long value) {
        value ^= value >>> 33;
        value *= 0xFF51AFD7ED558CCDL;
        value ^= value >>> 33;
        value *= 0xC4CEB9FE1A85EC53L;
        value ^= value >>> 33;
        // A low value of 0 gives -1.0 and one of 65535 gives 1.0. The mapping is linear in
        // between.
        return (value & 0xFFFFL) / 32767.5D - 1.0D;
    }

    /**
     * Extracts bits 16 to 23 as a 0..1 channel; for example, 0xFF8000 gives a red of 1.0, and
     * green() and blue() read the lower bytes the same way.
     */
    private static float red(int rgb) {
        return ((rgb >> 16) & 0xFF) / 255.0F;
    }

    private static float green(int rgb) {
        return ((rgb >> 8) & 0xFF) / 255.0F;
    }

    private static float blue(int rgb) {
        return (rgb & 0xFF) / 255.0F;
    }
}
