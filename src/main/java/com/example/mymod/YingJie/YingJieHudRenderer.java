/*
 * Draws a client-side overlay around the crosshair while the local player holds the YING_JIE item
 * in either hand. Each post-overlay event goes through onRenderHud, which checks the player and
 * held item, then draws a ring of dao icons. It then draws an ascension status row below the ring:
 * sealed text, a daluo phase line or bar, or three flower markers with an optional five-qi track.
 * Non-zero appearance styles switch these to pixel-art themed variants built from small shape
 * helpers. Outside code calls showBlockedDamage to store a number in the shared currentDisplay
 * slot, and onRenderHud ages it and clears it once it expires.
 */
package com.example.mymod.YingJie;

import com.example.mymod.MyMod;
import com.example.mymod.YingJie.appearance.YingJieAppearanceResolver;
import com.example.mymod.YingJie.appearance.YingJieAppearanceTheme;
import com.example.mymod.YingJie.ascension.client.ClientYingJieAscensionState;
import com.example.mymod.codex.concept.ConceptDeconstructionService;
import com.example.mymod.networking.SyncYingJieAscensionPacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fantasyweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class YingJieHudRenderer {

    /**
     * Three parallel five-entry tables, indexed by ring slot modulo 5, that pick the filled, empty
     * or ascended look of each dao icon.
     */
    private static final ResourceLocation[] DAO_ACTIVE_TEXTURES = new ResourceLocation[5];
    private static final ResourceLocation[] DAO_INACTIVE_TEXTURES = new ResourceLocation[5];
    private static final ResourceLocation[] DAO_ASCENDED_TEXTURES = new ResourceLocation[5];
    static {
        // For i = 0 this builds textures/gui/dao1.png, dao1_end.png and dao1_ascended.png; the
        // fifth entry uses dao5.
        for (int i = 0; i < 5; i++) {
            DAO_ACTIVE_TEXTURES[i] = new ResourceLocation("fantasyweapons", "textures/gui/dao" + (i + 1) + ".png");
            DAO_INACTIVE_TEXTURES[i] = new ResourceLocation("fantasyweapons", "textures/gui/dao" + (i + 1) + "_end.png");
            DAO_ASCENDED_TEXTURES[i] = new ResourceLocation("fantasyweapons", "textures/gui/dao" + (i + 1) + "_ascended.png");
        }
    }

    /**
     * One pending damage number and its age in render steps. It counts as expired once age reaches
     * 40, so ages 0 to 39 are drawn.
     */
    private static class DamageDisplayInfo {
        float damage;
        int age;
        final int maxAge = 40;
        DamageDisplayInfo(float damage) { this.damage = damage; this.age = 0; }
        void tick() { this.age++; }
        boolean isExpired() { return this.age >= maxAge; }
    }
    /**
     * A single shared slot, where null means nothing to show. A new block replaces the number
     * still on screen rather than queuing behind it.
     */
    private static DamageDisplayInfo currentDisplay = null;

    /**
     * 这是一个公共方法，用于从外部触发“显示格挡伤害”的效果。
     * @param damage 被格挡的伤害值
     */
    public static void showBlockedDamage(float damage) {
        // A fresh object restarts age at 0, so the number reappears at full opacity and its scale
        // curve starts over.
        currentDisplay = new DamageDisplayInfo(damage);
    }

    @SubscribeEvent
    public static void onRenderHud(RenderGuiOverlayEvent.Post event) {
        // Keeps the client instance and its local player; the ring, status row and damage number
        // are all positioned from this window's size.
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;


        // With no player or no level loaded, nothing is drawn. Because the damage aging further
        // down is skipped too, a pending number stays frozen.
        if (player == null || minecraft.f_91073_ == null) return;

        Item yingJieItem = MyMod.YING_JIE.get();
        // Both hands are checked against the same registered item, so either hand enables the
        // overlay.
        boolean isHoldingInMainHand = player.m_21205_().m_150930_(yingJieItem);
        boolean isHoldingInOffHand = player.m_21206_().m_150930_(yingJieItem);
        if (!isHoldingInMainHand && !isHoldingInOffHand) return;

        // When both hands hold the item, the main-hand stack wins, so the dao layer count is read
        // from it.
        ItemStack yingJieStack = isHoldingInMainHand ? player.m_21205_() : player.m_21206_();

        boolean hasFullMengZhao = ClientSideYingJieData.hasMengZhao();
        int activeIcons = YingJieHelper.getDaoBodyLayers(yingJieStack);
        boolean isCurrentlyAscended = ClientSideYingJieData.isAscended();
        // Ascension doubles the ring to ten slots. drawDaoIcons reuses the five textures by taking
        // i % 5.
        int maxIcons = isCurrentlyAscended ? 10 : 5;


        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        int centerX = screenWidth / 2;
        // The screen centre is the anchor for everything below: the icon ring, the status row
        // about 50 px lower and the damage number 15 px lower.
        int centerY = screenHeight / 2;

        // The ring is drawn before the status row, so the status visuals paint over any overlap.
        drawDaoIcons(guiGraphics, centerX, centerY, activeIcons, maxIcons, isCurrentlyAscended, hasFullMengZhao);
        // A synced ascension state for this player's id takes priority. Without one, empty flower
        // slots appear only when the player is ascended and the concept check for ying_jie passes
        // with argument 2.
        var ascensionState = ClientYingJieAscensionState.get(player.m_20148_());
        if (ascensionState.isPresent()) {
            renderAscensionStatus(guiGraphics, minecraft, centerX, centerY, ascensionState.orElseThrow());
        } else if (isCurrentlyAscended
                && ConceptDeconstructionService.active(player, "fantasyweapons:ying_jie", 2)) {
            renderEmptyFlowerSlots(guiGraphics, minecraft, centerX, centerY,
                    YingJieAppearanceResolver.qiStyle(yingJieStack));
        }
        // This runs only for the crosshair overlay, so the 40-step lifetime counts frames, not
        // game ticks. It also sits after the early returns, so a pending number only ages
        // while the item is held.
        if (currentDisplay != null && event.getOverlay() == VanillaGuiOverlay.CROSSHAIR.type()) {
            renderBlockedDamage(event.getGuiGraphics(), currentDisplay);
            currentDisplay.tick();
            if (currentDisplay.isExpired()) currentDisplay = null;
        }
    }

    /**
     * Picks one presentation in priority order: sealed text, then the daluo phase, then the themed
     * flower/qi view, then plain flower text. Each earlier branch returns, so only one is drawn.
     */
    private static void renderAscensionStatus(GuiGraphics guiGraphics,
                                              Minecraft minecraft,
                                              int centerX,
                                              int centerY,
                                              SyncYingJieAscensionPacket state) {
        // The plain-text row sits 50 px below centre. The themed variants use their own offsets,
        // centerY + 48 and + 51.
        int flowerY = centerY + 50;
        if (state.sealed()) {
            guiGraphics.m_280653_(minecraft.f_91062_,
                    Component.m_237115_("hud.fantasyweapons.ying_jie.sealed"),
                    centerX, flowerY, 0xFFFF6B6B);
            return;
        }

        // A positive phase becomes the key suffix, so phase 2 reads
        // hud.fantasyweapons.ying_jie.daluo.2. A style of 0 falls through to centred plain text.
        if (state.daluoPhase() > 0) {
            int daluoStyle = YingJieAppearanceResolver.daluoStyle(state.appearanceProfile());
            if (daluoStyle != 0) {
                renderThemedDaluoStatus(guiGraphics, minecraft, centerX, centerY,
                        state.daluoPhase(), daluoStyle);
                return;
            }
            guiGraphics.m_280653_(minecraft.f_91062_,
                    Component.m_237115_("hud.fantasyweapons.ying_jie.daluo." + state.daluoPhase()),
                    centerX, flowerY, 0xFFE8FFF4);
            return;
        }

        // The qi style is resolved from the synced appearance profile. When threeFlowers is set,
        // it forces all three flower bits on before the themed renderer runs.
        int qiStyle = YingJieAppearanceResolver.qiStyle(state.appearanceProfile());
        if (qiStyle != 0) {
            renderThemedAscensionStatus(guiGraphics, minecraft, centerX, centerY,
                    state.threeFlowers() ? 0b111 : state.flowerMask(),
                    state.threeFlowers(), state.fiveQiDomain(),
                    state.collectedQiMask(), qiStyle);
            return;
        }

        // Bit 0 is essence on the left (x - 25), bit 1 is qi in the centre and bit 2 is spirit on
        // the right (x + 25). For example, a mask of 0b101 lights essence and spirit and greys qi.
        int flowers = state.threeFlowers() ? 0b111 : state.flowerMask();
        renderFlower(guiGraphics, minecraft, centerX - 25, flowerY,
                "hud.fantasyweapons.ying_jie.flower.essence", (flowers & 0b001) != 0, 0xFFFFC96B);
        renderFlower(guiGraphics, minecraft, centerX, flowerY,
                "hud.fantasyweapons.ying_jie.flower.qi", (flowers & 0b010) != 0, 0xFF78E8D0);
        renderFlower(guiGraphics, minecraft, centerX + 25, flowerY,
                "hud.fantasyweapons.ying_jie.flower.spirit", (flowers & 0b100) != 0, 0xFFC8A8FF);

        // Extra lines stack 10 px apart starting 11 px under the flowers. The five-qi line lands
        // at flowerY + 11 alone, or flowerY + 21 after the three-flowers line.
        int extraY = flowerY + 11;
        if (state.threeFlowers()) {
            guiGraphics.m_280653_(minecraft.f_91062_,
                    Component.m_237115_("hud.fantasyweapons.ying_jie.three_flowers"),
                    centerX, extraY, 0xFFFFF1B8);
            extraY += 10;
        }
        if (state.fiveQiDomain()) {
            guiGraphics.m_280653_(minecraft.f_91062_,
                    Component.m_237115_("hud.fantasyweapons.ying_jie.five_qi"),
                    centerX, extraY, 0xFFB8FFE8);
        }
    }

    /**
     * An inactive flower always uses the fixed grey value and ignores the color argument, so
     * callers may pass 0 for slots that are off.
     */
    private static void renderFlower(GuiGraphics guiGraphics,
                                     Minecraft minecraft,
                                     int x,
                                     int y,
                                     String key,
                                     boolean active,
                                     int color) {
        guiGraphics.m_280653_(minecraft.f_91062_,
                Component.m_237115_(key),
                x,
                y,
                active ? color : 0x667E8587);
    }

    /**
     * Shown when ascended but no synced state exists. The themed path gets mask 0 and no qi, so it
     * draws only the flourish and three dim tokens.
     */
    private static void renderEmptyFlowerSlots(GuiGraphics guiGraphics,
                                               Minecraft minecraft,
                                               int centerX,
                                               int centerY,
                                               int qiStyle) {
        if (qiStyle != 0) {
            renderThemedAscensionStatus(guiGraphics, minecraft, centerX, centerY,
                    0, false, false, 0, qiStyle);
            return;
        }

        int flowerY = centerY + 50;
        renderFlower(guiGraphics, minecraft, centerX - 25, flowerY,
                "hud.fantasyweapons.ying_jie.flower.essence", false, 0);
        renderFlower(guiGraphics, minecraft, centerX, flowerY,
                "hud.fantasyweapons.ying_jie.flower.qi", false, 0);
        renderFlower(guiGraphics, minecraft, centerX + 25, flowerY,
                "hud.fantasyweapons.ying_jie.flower.spirit", false, 0);
    }

    /**
     * 按外观风格绘制三花标记，并在有五气时绘制五气轨迹。
     */
    private static void renderThemedAscensionStatus(GuiGraphics guiGraphics, Minecraft minecraft,
                                                    int centerX, int centerY, int flowerMask,
                                                    boolean threeFlowers, boolean fiveQi, int qiMask,
                                                    int style) {
        // Layout: flourish and tokens at centerY + 58, and the qi track 14 px lower at centerY +
        // 72.
        YingJieAppearanceTheme theme = YingJieAppearanceTheme.of(style);
        int statusY = centerY + 48;
        // The qi track appears for a full five-qi domain or for any single collected qi bit.
        boolean renderQi = fiveQi || qiMask != 0;
        // The level time is wrapped at 24000 and the client's m_91296_ value is added, then scaled
        // by 0.075 and passed through sine into the range 0 to 1. One cycle lasts about 84 time
        // units (2π / 0.075).
        float pulse = 0.5F + 0.5F * Mth.m_14031_((minecraft.f_91073_.m_46467_() % 24000L + minecraft.m_91296_()) * 0.075F);

        drawAscensionFlourish(guiGraphics, centerX, statusY + 10, style, theme, pulse);

        // Slot i sits at offset (i - 1) × 25, so -25, 0 and +25, and reads bit i of the mask,
        // matching the plain-text layout.
        for (int i = 0; i < 3; i++) {
            int flowerX = centerX + (i - 1) * 25;
            boolean active = (flowerMask & (1 << i)) != 0;
            drawFlowerToken(guiGraphics, flowerX, statusY + 10, i, active, threeFlowers, style, theme, pulse);
        }

        if (renderQi) {
            // A full domain overrides the collected mask with all five bits set.
            int displayedMask = fiveQi ? 0b11111 : qiMask;
            drawQiTrack(guiGraphics, centerX, statusY + 24, displayedMask, style, theme, pulse);
        }
    }

    /**
     * A 122 px strip centred on the screen, starting at centerX - 61, with an emblem near each
     * end. Its pulse runs faster than the flower view (0.10 against 0.075).
     */
    private static void renderThemedDaluoStatus(GuiGraphics guiGraphics, Minecraft minecraft,
                                                int centerX, int centerY, int phase, int style) {
        YingJieAppearanceTheme theme = YingJieAppearanceTheme.of(style);
        int width = 122;
        int x = centerX - width / 2;
        int y = centerY + 51;
        float pulse = 0.5F + 0.5F * Mth.m_14031_((minecraft.f_91073_.m_46467_() % 24000L + minecraft.m_91296_()) * 0.10F);

        drawDaluoEmblem(guiGraphics, x + 10, y + 8, style, theme, pulse);
        // x + width - 11 mirrors x + 10 around the strip, landing at centerX + 50 and centerX -
        // 51.
        drawDaluoEmblem(guiGraphics, x + width - 11, y + 8, style, theme, pulse);

        Component message = Component.m_237115_("hud.fantasyweapons.ying_jie.daluo." + phase);
        guiGraphics.m_280653_(minecraft.f_91062_, message, centerX, y + 4, withAlpha(theme.accent(), 232));

        // The marker moves 2 px per time unit along an 88 px track (122 - 34) and wraps. There is
        // no fractional time term here, so it steps rather than gliding.
        int markerOffset = (int) ((minecraft.f_91073_.m_46467_() * 2L) % (width - 34));
        guiGraphics.m_280509_(x + 17, y + 16, x + width - 17, y + 17, withAlpha(theme.secondary(), 82));
        // The marker is 3 px wide. Math.min clips it at the track end, so at offset 87 only one
        // pixel shows.
        guiGraphics.m_280509_(x + 17 + markerOffset, y + 16,
                Math.min(x + width - 17, x + 20 + markerOffset), y + 17,
                withAlpha(theme.primary(), 216));
    }

    private static void drawAscensionFlourish(GuiGraphics guiGraphics, int centerX, int y,
                                              int style, YingJieAppearanceTheme theme, float pulse) {
        // The pulse adds up to 32 to each alpha, so the soft color ranges over 68–100 and the
        // bright color over 124–156.
        int soft = withAlpha(theme.secondary(), 68 + (int) (pulse * 32.0F));
        int bright = withAlpha(theme.primary(), 124 + (int) (pulse * 32.0F));
        // Each case places a mirrored pair about 36–48 px either side of centre, outside the outer
        // tokens at ±25. Style 0 and unknown styles draw nothing.
        switch (style) {
            case 1 -> {
                guiGraphics.m_280509_(centerX - 48, y, centerX - 37, y + 1, soft);
                guiGraphics.m_280509_(centerX + 37, y, centerX + 48, y + 1, soft);
            }
            case 2 -> {
                // The two corners point opposite ways: the left arms run right and down, the right
                // arms run left and up.
                drawCorner(guiGraphics, centerX - 45, y - 5, 1, 1, bright);
                drawCorner(guiGraphics, centerX + 45, y + 5, -1, -1, bright);
            }
            case 3 -> {
                drawPixelStar(guiGraphics, centerX - 44, y, 2, soft);
                drawPixelStar(guiGraphics, centerX + 44, y, 2, soft);
            }
            case 4 -> {
                guiGraphics.m_280509_(centerX - 48, y - 1, centerX - 36, y, bright);
                guiGraphics.m_280509_(centerX + 36, y - 1, centerX + 48, y, bright);
                guiGraphics.m_280509_(centerX - 48, y - 4, centerX - 47, y + 4, soft);
                guiGraphics.m_280509_(centerX + 47, y - 4, centerX + 48, y + 4, soft);
            }
            case 5 -> {
                drawCloudLine(guiGraphics, centerX - 39, y, 1, soft);
                drawCloudLine(guiGraphics, centerX + 39, y, -1, soft);
            }
            default -> { }
        }
    }

    /**
     * 按外观风格绘制带底色的横长框及其边饰。
     */
    private static void drawThemedFrame(GuiGraphics guiGraphics, int x, int y,
                                        int width, int height,
                                        int style, YingJieAppearanceTheme theme, float pulse) {
        // 两块错开的底色拼出切角的背景
        guiGraphics.m_280509_(x + 4, y, x + width - 4, y + height, withAlpha(theme.shadow(), style == 1 ? 148 : 130));
        // The background fill alpha is 148 for style 1 and 130 for every other style, including
        // styles without trim.
        guiGraphics.m_280509_(x, y + 4, x + width, y + height - 4, withAlpha(theme.shadow(), style == 1 ? 148 : 130));

        // The pulse brightens trim alpha between 112 and 152. Some strokes use fixed alphas and do
        // not pulse.
        int alpha = 112 + (int) (pulse * 40.0F);
        switch (style) {
            case 1 -> {
                guiGraphics.m_280509_(x + 7, y + 2, x + width - 7, y + 3, withAlpha(theme.secondary(), alpha));
                guiGraphics.m_280509_(x + 7, y + height - 3, x + width - 7, y + height - 2, withAlpha(theme.primary(), 104));
                guiGraphics.m_280509_(x + 2, y + 7, x + 3, y + height - 7, withAlpha(theme.accent(), 160));
            }
            case 2 -> {
                drawCorner(guiGraphics, x + 2, y + 2, 1, 1, withAlpha(theme.primary(), alpha));
                drawCorner(guiGraphics, x + width - 3, y + 2, -1, 1, withAlpha(theme.primary(), alpha));
                drawCorner(guiGraphics, x + 2, y + height - 3, 1, -1, withAlpha(theme.secondary(), alpha));
                drawCorner(guiGraphics, x + width - 3, y + height - 3, -1, -1, withAlpha(theme.secondary(), alpha));
            }
            case 3 -> {
                guiGraphics.m_280509_(x + 9, y + 1, x + width - 9, y + 2, withAlpha(theme.primary(), alpha));
                drawPixelStar(guiGraphics, x + 5, y + height / 2, 2, withAlpha(theme.accent(), 216));
                drawPixelStar(guiGraphics, x + width - 6, y + height / 2, 2, withAlpha(theme.accent(), 216));
            }
            case 4 -> {
                guiGraphics.m_280509_(x + 6, y + 1, x + width - 6, y + 3, withAlpha(theme.secondary(), alpha));
                guiGraphics.m_280509_(x + 12, y + height - 3, x + width - 12, y + height - 1, withAlpha(theme.primary(), 154));
                guiGraphics.m_280509_(x + 2, y + 7, x + 4, y + height - 7, withAlpha(theme.primary(), 144));
                guiGraphics.m_280509_(x + width - 4, y + 7, x + width - 2, y + height - 7, withAlpha(theme.primary(), 144));
            }
            case 5 -> {
                drawCloudLine(guiGraphics, x + 4, y + 2, 1, withAlpha(theme.primary(), alpha));
                drawCloudLine(guiGraphics, x + width - 5, y + height - 3, -1, withAlpha(theme.secondary(), alpha));
            }
            default -> { }
        }
    }

    private static void drawFlowerToken(GuiGraphics guiGraphics, int x, int y, int flower,
                                        boolean active, boolean threeFlowers, int style,
                                        YingJieAppearanceTheme theme, float pulse) {
        // The dim outline uses alpha 184 when active and 56 when off. The bright core uses the
        // primary color for the middle flower (index 1) and the accent for the outer two, at 216,
        // 242 when all three flowers are complete, or 66 when off.
        int dim = withAlpha(theme.secondary(), active ? 184 : 56);
        int bright = withAlpha(flower == 1 ? theme.primary() : theme.accent(),
                active ? (threeFlowers ? 242 : 216) : 66);
        switch (style) {
            case 1 -> {
                guiGraphics.m_280509_(x - 5, y - 6, x + 5, y + 6, dim);
                guiGraphics.m_280509_(x - 4, y - 5, x + 4, y + 5, withAlpha(theme.shadow(), 228));
                guiGraphics.m_280509_(x - 1, y - 4, x + 1, y + 3, bright);
                guiGraphics.m_280509_(x - 3, y - 1, x + 3, y + 1, bright);
                // Only style 1 adds this small active stamp, and it uses a fixed color rather than
                // a theme color.
                if (active) guiGraphics.m_280509_(x + 2, y + 3, x + 4, y + 5, withAlpha(0xB54A3A, 224));
            }
            case 2 -> {
                drawDiamond(guiGraphics, x, y, 6, dim);
                drawDiamond(guiGraphics, x, y, 3, bright);
                if (active) {
                    guiGraphics.m_280509_(x - 8, y, x - 6, y + 1, bright);
                    guiGraphics.m_280509_(x + 7, y, x + 9, y + 1, bright);
                }
            }
            case 3 -> {
                drawPixelStar(guiGraphics, x, y, active ? 5 : 4, bright);
                // The side dashes tilt with the flower index. Flower 0 puts the left dash 2 px up
                // and the right dash 2 px down, flower 2 does the reverse, and the middle flower
                // keeps both level.
                guiGraphics.m_280509_(x - 10, y + (flower - 1) * 2, x - 5, y + (flower - 1) * 2 + 1, dim);
                guiGraphics.m_280509_(x + 5, y - (flower - 1) * 2, x + 10, y - (flower - 1) * 2 + 1, dim);
            }
            case 4 -> {
                drawDiamond(guiGraphics, x, y, active ? 5 : 4, bright);
                drawDiamond(guiGraphics, x, y, 2, withAlpha(theme.accent(), active ? 240 : 96));
                guiGraphics.m_280509_(x, y - 9, x + 1, y - 5, withAlpha(theme.secondary(), active ? 216 : 56));
                guiGraphics.m_280509_(x, y + 5, x + 1, y + 9, withAlpha(theme.secondary(), active ? 156 : 40));
                guiGraphics.m_280509_(x - 8, y, x - 5, y + 1, dim);
                guiGraphics.m_280509_(x + 5, y, x + 8, y + 1, dim);
            }
            case 5 -> {
                drawDiamond(guiGraphics, x, y - 2, 4, bright);
                guiGraphics.m_280509_(x - 7, y + 3, x - 2, y + 4, dim);
                guiGraphics.m_280509_(x - 3, y + 4, x + 4, y + 5, dim);
                guiGraphics.m_280509_(x + 3, y + 2, x + 8, y + 3, dim);
                // The spark above an active token appears only in the upper part of the pulse,
                // above 0.68, so it blinks once per cycle.
                if (active && pulse > 0.68F) guiGraphics.m_280509_(x, y - 8, x + 1, y - 6, withAlpha(theme.accent(), 168));
            }
            default -> { }
        }
    }

    private static void drawQiTrack(GuiGraphics guiGraphics, int centerX, int y,
                                    int mask, int style, YingJieAppearanceTheme theme, float pulse) {
        // Style 4 spaces the five qi marks 15 px apart and the rest 13 px. With 13, the offsets
        // are -26, -13, 0, 13 and 26.
        int spacing = style == 4 ? 15 : 13;
        for (int i = 0; i < 5; i++) {
            int x = centerX + (i - 2) * spacing;
            boolean active = (mask & (1 << i)) != 0;
            // A lit qi takes its own color from qiColor at alpha 216. An unlit qi uses the theme's
            // secondary color at alpha 53.
            int color = withAlpha(active ? qiColor(i) : theme.secondary(), active ? 216 : 53);
            switch (style) {
                case 1 -> {
                    guiGraphics.m_280509_(x - 4, y - 2, x + 4, y + 2, color);
                    guiGraphics.m_280509_(x - 1, y - 4, x + 1, y + 4, color);
                }
                case 2 -> drawDiamond(guiGraphics, x, y, active ? 3 : 2, color);
                case 3 -> {
                    // A connector runs from just right of the previous mark to just left of this
                    // one. It is skipped for the first mark, and its alpha follows this mark's
                    // state.
                    if (i > 0) guiGraphics.m_280509_(x - spacing + 3, y, x - 2, y + 1, withAlpha(theme.primary(), active ? 114 : 40));
                    drawPixelStar(guiGraphics, x, y, active ? 2 : 1, color);
                }
                case 4 -> {
                    // Lifts marks into an arch: for i = 0 to 4 the lift is 0, 1, 2, 1 and 0 px, so
                    // the centre crystal sits highest.
                    int crystalY = y - (2 - Math.abs(i - 2));
                    drawDiamond(guiGraphics, x, crystalY, active ? 3 : 2, color);
                    guiGraphics.m_280509_(x, crystalY - 7, x + 1, crystalY - 3, withAlpha(theme.secondary(), active ? 184 : 40));
                    guiGraphics.m_280509_(x, crystalY + 3, x + 1, crystalY + 6, withAlpha(theme.primary(), active ? 120 : 32));
                }
                case 5 -> {
                    guiGraphics.m_280509_(x - 4, y, x + 2, y + 1, color);
                    guiGraphics.m_280509_(x + 1, y - 2, x + 4, y + 1, color);
                    guiGraphics.m_280509_(x - 2, y + 1, x + 3, y + 2, color);
                }
                default -> { }
            }
        }
        // With all five bits set, an underline 70 px wide flashes when the pulse exceeds 0.72. Its
        // alpha is 48 + pulse × 64, about 94 to 112 in that range.
        if (mask == 0b11111 && pulse > 0.72F) {
            guiGraphics.m_280509_(centerX - 35, y + 5, centerX + 35, y + 6,
                    withAlpha(theme.primary(), 48 + (int) (pulse * 64.0F)));
        }
    }

    private static void drawDaluoEmblem(GuiGraphics guiGraphics, int x, int y, int style,
                                        YingJieAppearanceTheme theme, float pulse) {
        // The emblem alpha swings between 160 and 240 with the pulse.
        int color = withAlpha(theme.primary(), 160 + (int) (pulse * 80.0F));
        switch (style) {
            case 1 -> {
                guiGraphics.m_280509_(x - 4, y - 6, x + 4, y + 6, color);
                guiGraphics.m_280509_(x - 2, y - 4, x + 2, y + 4, withAlpha(theme.shadow(), 232));
            }
            case 2 -> {
                drawDiamond(guiGraphics, x, y, 6, color);
                drawDiamond(guiGraphics, x, y, 2, withAlpha(theme.accent(), 232));
            }
            case 3 -> drawPixelStar(guiGraphics, x, y, 5, color);
            case 4 -> {
                drawDiamond(guiGraphics, x, y, 6, color);
                drawDiamond(guiGraphics, x, y, 2, withAlpha(theme.accent(), 240));
                guiGraphics.m_280509_(x, y - 10, x + 1, y - 6, withAlpha(theme.secondary(), 216));
                guiGraphics.m_280509_(x, y + 6, x + 1, y + 10, withAlpha(theme.secondary(), 136));
                guiGraphics.m_280509_(x - 10, y, x - 6, y + 1, withAlpha(theme.primary(), 112));
                guiGraphics.m_280509_(x + 6, y, x + 10, y + 1, withAlpha(theme.primary(), 112));
            }
            case 5 -> {
                drawDiamond(guiGraphics, x, y - 2, 4, color);
                drawCloudLine(guiGraphics, x, y + 4, 1, withAlpha(theme.secondary(), 192));
            }
            default -> { }
        }
    }

    /**
     * Draws an L shape: a horizontal arm 9 px long going toward xSign and a vertical arm 7 px long
     * going toward ySign. The min/max pair keeps left below right for negative signs, and the +1
     * includes the end pixel. For x = 10 and xSign = -1, the arm covers columns 2 to 10.
     */
    private static void drawCorner(GuiGraphics guiGraphics, int x, int y, int xSign, int ySign, int color) {
        guiGraphics.m_280509_(Math.min(x, x + xSign * 8), y, Math.max(x, x + xSign * 8) + 1, y + 1, color);
        guiGraphics.m_280509_(x, Math.min(y, y + ySign * 6), x + 1, Math.max(y, y + ySign * 6) + 1, color);
    }

    /**
     * Draws three 1 px strokes: a base spanning 0 to 7, one 2 px higher spanning 3 to 9 and one 2
     * px lower spanning 6 to 12. A direction of -1 mirrors them to the left using the same min/max
     * normalisation.
     */
    private static void drawCloudLine(GuiGraphics guiGraphics, int x, int y, int direction, int color) {
        guiGraphics.m_280509_(Math.min(x, x + direction * 7), y, Math.max(x, x + direction * 7) + 1, y + 1, color);
        guiGraphics.m_280509_(Math.min(x + direction * 3, x + direction * 9), y - 2,
                Math.max(x + direction * 3, x + direction * 9) + 1, y - 1, color);
        guiGraphics.m_280509_(Math.min(x + direction * 6, x + direction * 12), y + 2,
                Math.max(x + direction * 6, x + direction * 12) + 1, y + 3, color);
    }

    /**
     * Fills one row per y offset, each with width 2 × (radius - |row|) + 1. For radius 3, the rows
     * are 1, 3, 5, 7, 5, 3 and 1 px wide.
     */
    private static void drawDiamond(GuiGraphics guiGraphics, int centerX, int centerY, int radius, int color) {
        for (int row = -radius; row <= radius; row++) {
            int span = radius - Math.abs(row);
            guiGraphics.m_280509_(centerX - span, centerY + row, centerX + span + 1, centerY + row + 1, color);
        }
    }

    /**
     * Draws a plus sign whose arms reach radius pixels from the centre. From radius 3 upward, it
     * also fills a 3×3 centre block.
     */
    private static void drawPixelStar(GuiGraphics guiGraphics, int centerX, int centerY, int radius, int color) {
        guiGraphics.m_280509_(centerX, centerY - radius, centerX + 1, centerY + radius + 1, color);
        guiGraphics.m_280509_(centerX - radius, centerY, centerX + radius + 1, centerY + 1, color);
        if (radius >= 3) guiGraphics.m_280509_(centerX - 1, centerY - 1, centerX + 2, centerY + 2, color);
    }

    /**
     * Indices 0 to 3 have their own colors. Index 4 and any other value share the default, which
     * gives drawQiTrack its fifth color.
     */
    private static int qiColor(int qi) {
        return switch (qi) {
            case 0 -> 0x74D4A8;
            case 1 -> 0xF07A67;
            case 2 -> 0xE8CA63;
            case 3 -> 0xE6EDF2;
            default -> 0x747F9C;
        };
    }

    /**
     * Clamps alpha into 0–255 and replaces the top byte, dropping any alpha already in rgb. For
     * example, withAlpha(0x123456, 300) gives 0xFF123456.
     */
    private static int withAlpha(int rgb, int alpha) {
        return (Mth.m_14045_(alpha, 0, 255) << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * 在准星下方绘制格挡伤害数字，随时间淡出；伤害较高时附带放大效果。
     */
    private static void renderBlockedDamage(GuiGraphics guiGraphics, DamageDisplayInfo displayInfo) {
        Minecraft minecraft = Minecraft.m_91087_();
        PoseStack poseStack = guiGraphics.m_280168_();
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        float damage = displayInfo.damage;
        // The damage is shown with one decimal, so 12.345 becomes "12.3".
        String text = String.format("%.1f", damage);
        // Progress runs from 0 to 0.975 over ages 0 to 39, because an expired entry is cleared
        // before it is drawn again.
        float progress = (float) displayInfo.age / displayInfo.maxAge;

        float scale = 1.0F;
        if (damage >= 10.0F) {
            // Only hits of 10 or more swell, following a sine bump. For example, age 10 gives
            // progress 0.25 and a scale of about 1.57, the peak is 1.8 at age 20, and the scale
            // shrinks back toward 1 by the end.
            scale = 1.0F + 0.8F * Mth.m_14031_(3.1415927F * progress);
        }

        // 最后 30% 的时间内线性淡出
        float alpha = 1.0F;
        if (progress > 0.7F) {
            // The fade starts at age 28 (progress 0.7). For example, age 34 gives progress 0.85,
            // alpha 0.5, so top byte 127.
            alpha = 1.0F - (progress - 0.7F) / 0.3F;
        }
        alpha = Mth.m_14036_(alpha, 0.0F, 1.0F);
        // Alpha goes in the top byte over a fixed RGB value.
        int color = ((int) (alpha * 255.0F) << 24) | 0xFFFF55;

        // Push, translate to 15 px below centre, then scale. Scaling happens after the move, so
        // the text grows from its top-centre point rather than from the screen corner. The pop
        // restores the pose for later overlays.
        poseStack.m_85836_();
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        poseStack.m_252880_(centerX, centerY + 15, 0.0F);
        poseStack.m_85841_(scale, scale, 1.0F);
        int textWidth = minecraft.f_91062_.m_92895_(text);
        // x = -textWidth / 2 centres the string on the translated origin. The final true draws it
        // with a shadow.
        guiGraphics.m_280056_(minecraft.f_91062_, text, -textWidth / 2, 0, color, true);
        poseStack.m_85849_();
    }

    // 绘制道体图标环，并根据梦兆状态改变着色
    private static void drawDaoIcons(GuiGraphics guiGraphics, int centerX, int centerY, int activeCount, int totalCount, boolean isAscended, boolean hasMengZhao) {
        // Icons are 16 px, and each is centred on a point of a 40 px circle around the crosshair
        // by subtracting half its size.
        float iconRadius = 40.0f;
        int iconSize = 16;

        // 根据梦兆状态，设置着色
        float shaderRed = 1.0f;
        float shaderGreen = 1.0f;
        float shaderBlue = 1.0f;
        // Without MengZhao, the icons are tinted at 0.03 alpha. MengZhao raises this to 0.15 and
        // cuts green and blue to 0.2.
        float shaderAlpha = 0.03f;

        if (hasMengZhao) {
            // 如果拥有梦兆，则应用红色着色
            shaderRed = 1.0f;
            shaderGreen = 0.2f;
            shaderBlue = 0.2f;
            shaderAlpha = 0.15f;
        }

        // 设置统一的着色颜色
        RenderSystem.setShaderColor(shaderRed, shaderGreen, shaderBlue, shaderAlpha);
        // 启用混合模式，这是透明度生效的关键
        RenderSystem.enableBlend();

        // 从圆心正上方开始，顺时针旋转显示
        for (int i = 0; i < totalCount; i++) {
            // 从 PI/2 (90度) 的位置开始，每次递减 2*PI / totalCount 的角度
            double angle = (Math.PI / 2.0) - (2 * Math.PI * i) / totalCount;
            // Sine is subtracted for y because screen y grows downward. For i = 0 the icon lands
            // at (centerX - 8, centerY - 48), straight above; with five slots each following slot
            // is 72° further clockwise.
            int iconX = centerX + (int) (iconRadius * Math.cos(angle)) - iconSize / 2;
            int iconY = centerY - (int) (iconRadius * Math.sin(angle)) - iconSize / 2;

            // With ten ascended slots, slot 7 reuses texture index 2 (dao3).
            int textureIndex = i % 5;
            ResourceLocation texture;
            // MengZhao shows every slot as filled whatever the layer count. Otherwise slots at or
            // after activeCount use the _end textures; with 3 layers of 5, slots 0 to 2 are filled
            // and slots 3 and 4 are empty.
            if (!hasMengZhao && i >= activeCount) {
                texture = DAO_INACTIVE_TEXTURES[textureIndex];
            } else {
                texture = isAscended ? DAO_ASCENDED_TEXTURES[textureIndex] : DAO_ACTIVE_TEXTURES[textureIndex];
            }

            // Draws the whole texture at UV 0,0 with the texture size given as 16×16, so one image
            // fills each icon.
            guiGraphics.m_280163_(texture, iconX, iconY, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);
        }

        // 渲染完成后，务必重置着色器颜色，以避免影响其他UI元素
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // 渲染完成后禁用混合模式，恢复默认状态
        RenderSystem.disableBlend();
    }
}
