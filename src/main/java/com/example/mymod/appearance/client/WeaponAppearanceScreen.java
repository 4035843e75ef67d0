/*
 * Draws a full-screen panel for reforging the appearance of one weapon instance, and sends the
 * player's choices to the server as WeaponAppearanceActionPacket messages. The screen is built
 * from a WeaponAppearanceSnapshotPacket; applySnapshot replaces it and the WeaponAppearanceData
 * decoded from its stack whenever a matching packet arrives. m_7856_ lays out five slot buttons
 * and three action buttons whose own look is hidden, and m_88315_ paints everything on top every
 * frame. The render pass refreshes button flags through updateButtonState. A confirmation dialog,
 * opened by a snapshot's confirmationRequired flag, swallows clicks until accepted or cancelled.
 */
package com.example.mymod.appearance.client;

import com.example.mymod.appearance.AppearanceOption;
import com.example.mymod.appearance.AppearanceRarity;
import com.example.mymod.appearance.AppearanceSlotDefinition;
import com.example.mymod.appearance.WeaponAppearanceData;
import com.example.mymod.appearance.WeaponAppearanceDefinition;
import com.example.mymod.appearance.WeaponAppearanceRegistry;
import com.example.mymod.appearance.WeaponAppearanceService;
import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.WeaponAppearanceActionPacket;
import com.example.mymod.networking.WeaponAppearanceSnapshotPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Holds no state between sessions; a screen is bound to the entryId and instanceId of the snapshot
 * it was built with, and later snapshots for other pairs are ignored.
 */
public final class WeaponAppearanceScreen extends Screen {
    /**
     * Colours are packed with alpha in the top byte, as the shifts in renderPreviewMotif and
     * renderSlots show when they replace that byte.
     */
    private static final int BACKGROUND = 0xF3100F0E;
    private static final int PANEL = 0xFF171513;
    private static final int SUB_PANEL = 0xFF1D1A17;
    private static final int BORDER = 0xFF5B472A;
    private static final int GOLD = 0xFFC99A43;
    private static final int BRIGHT_GOLD = 0xFFE7B94F;
    private static final int HOVER_GOLD = 0xFFF0C861;
    private static final int TEXT = 0xFFE4DED4;
    private static final int MUTED = 0xFFAAA198;
    private static final int WEAK = 0xFF766F68;

    /**
     * Returned to by m_7379_ when the screen is closed.
     */
    private final Screen parent;
    private final WeaponAppearanceDefinition definition;
    /**
     * Replaced only by applySnapshot, and only with a snapshot whose entryId and instanceId match
     * this one.
     */
    private WeaponAppearanceSnapshotPacket snapshot;
    /**
     * Always decoded from snapshot's stack by readData, so it stays in step with snapshot.
     */
    private WeaponAppearanceData data;
    /**
     * Index in this list is the slot index passed to toggleLock and used for definition.slot and
     * changedMask bits.
     */
    private final List<Button> slotButtons = new ArrayList<>();

    private Button backButton;
    private Button topUpButton;
    private Button reforgeButton;
    /**
     * While true the dialog is drawn, the action buttons are disabled and m_6375_ consumes clicks.
     */
    private boolean confirmReforge;
    /**
     * Clock value from Util.m_137550_ when a changed snapshot arrived, or 0 for no running
     * animation; renderResultFlash resets it to 0 after 900 units.
     */
    private long resultAnimationStarted;

    /**
     * Panel bounds are computed in m_7856_ and reused by every render method and by
     * renderResultFlash.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    /**
     * Mouse position from the last m_88315_ call, read by drawModalButton for hover, since the
     * dialog buttons are painted rather than real widgets.
     */
    private int lastMouseX;
    private int lastMouseY;

    public WeaponAppearanceScreen(final Screen parent, final WeaponAppearanceSnapshotPacket snapshot) {
        super(Component.m_237115_("appearance.fantasyweapons.reforge.title"));
        this.parent = parent;
        this.snapshot = snapshot;
        // Fails at construction for an entryId the registry does not know, so every other method
        // can rely on definition being present.
        this.definition = WeaponAppearanceRegistry.get(snapshot.entryId()).orElseThrow(() -> new IllegalArgumentException(
                "Unsupported weapon appearance entry: " + snapshot.entryId()));
        // Also throws if the stack carries no appearance data, so the screen never opens without a
        // readable data object.
        this.data = readData(snapshot);
    }

    @Override
    protected void m_7856_() {
        // Cleared first so that a repeated call does not leave buttons from the previous layout in
        // the list.
        slotButtons.clear();
        // Width is 88% of f_96543_, clamped to 720..2200, then capped at f_96543_ - 24; at 1000
        // this gives 880 and panelLeft 60, at 640 the 720 floor is cut back to 616 and panelLeft
        // is 12.
        panelWidth = Math.min(this.f_96543_ - 24, Math.min(2200, Math.max(720, (int) (this.f_96543_ * 0.88F))));
        // Same clamp for height at 84% within 440..900; at 480 the result is 440 and panelTop is
        // 20.
        panelHeight = Math.min(this.f_96544_ - 20, Math.min(900, Math.max(440, (int) (this.f_96544_ * 0.84F))));
        panelLeft = (this.f_96543_ - panelWidth) / 2;
        panelTop = (this.f_96544_ - panelHeight) / 2;

        // Left column takes 42% of the panel with a 300 minimum; for 880 it is 369, putting rightX
        // at 60 + 369 + 34 = 463. m_88315_ recomputes this with the same formula, so both must
        // change together.
        final int leftWidth = Math.max(300, panelWidth * 42 / 100);
        final int rightX = panelLeft + leftWidth + 34;
        final int slotX = rightX;
        final int slotWidth = panelLeft + panelWidth - 18 - slotX;
        final int slotTop = panelTop + 62;
        final int slotBottom = panelTop + panelHeight - 92;
        // Gap is panelHeight / 70 clamped to 6..10; 440 gives 6.
        final int slotGap = Math.max(6, Math.min(10, panelHeight / 70));
        // Five slots and four gaps share the column; with top 82 and bottom 368 this is (286 - 24)
        // / 5 = 52, inside the 38..74 clamp, so the taller layout with the pity line is used.
        final int slotHeight = Math.max(38, Math.min(74, (slotBottom - slotTop - slotGap * 4) / 5));

        // Captures slot in a final copy because the lambda cannot use the changing loop variable.
        for (int slot = 0; slot < 5; slot++) {
            final int selectedSlot = slot;
            Button button = Button.m_253074_(Component.m_237119_(), ignored -> toggleLock(selectedSlot))
                    .m_252987_(slotX, slotTop + slot * (slotHeight + slotGap), slotWidth, slotHeight)
                    .m_253136_();
            // The 0.0F passed to m_93650_ matches transparentButton; renderSlots paints each
            // slot's look.
            button.m_93650_(0.0F);
            slotButtons.add(m_142416_(button));
        }

        // The three action buttons share a baseline and are offset vertically by their differing
        // heights, anchored from the panel's right edge.
        int actionY = panelTop + panelHeight - 55;
        backButton = transparentButton(panelLeft + 16, actionY + 7, 104, 28, ignored -> m_7379_());
        topUpButton = transparentButton(panelLeft + panelWidth - 374, actionY + 4, 150, 30, ignored -> topUp());
        reforgeButton = transparentButton(panelLeft + panelWidth - 190, actionY, 174, 36, ignored -> reforge());
        // Sets the enabled flags at once so the first frame does not show buttons that cannot be
        // used.
        updateButtonState();
    }

    /**
     * Creates a button with an empty label and a 0.0F through m_93650_, and returns the value
     * given back by m_142416_; drawButton later paints its look.
     */
    private Button transparentButton(final int x, final int y, final int width, final int height, final Button.OnPress press) {
        Button button = Button.m_253074_(Component.m_237119_(), press).m_252987_(x, y, width, height).m_253136_();
        button.m_93650_(0.0F);
        return m_142416_(button);
    }

    /**
     * Used by applySnapshot to ignore packets for another weapon entry or instance.
     */
    public boolean matches(final String entryId, final UUID instanceId) {
        return snapshot.entryId().equals(entryId) && snapshot.instanceId().equals(instanceId);
    }

    /**
     * Replaces all displayed state from a new server snapshot; a snapshot for another entry or
     * instance leaves the screen unchanged.
     */
    public void applySnapshot(final WeaponAppearanceSnapshotPacket snapshot) {
        if (!matches(snapshot.entryId(), snapshot.instanceId())) {
            return;
        }
        this.snapshot = snapshot;
        this.data = readData(snapshot);
        // The server's snapshot decides whether the dialog is shown, so a later snapshot without
        // the flag closes it.
        this.confirmReforge = snapshot.confirmationRequired();
        // Any set bit in changedMask starts the pulse, slot highlight and flash from now; a mask
        // of 0 clears the animation.
        this.resultAnimationStarted = snapshot.changedMask() != 0 ? Util.m_137550_() : 0L;
        updateButtonState();
    }

    /**
     * Decodes the stack against this screen's definition; throws if the stack has no appearance
     * data.
     */
    private WeaponAppearanceData readData(final WeaponAppearanceSnapshotPacket snapshot) {
        return WeaponAppearanceData.read(snapshot.selectedStack(), definition).orElseThrow(() -> new IllegalArgumentException(
                "Selected weapon has no appearance data"));
    }

    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Stored for drawModalButton, which has no mouse parameters of its own.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        // Runs every frame so enabled flags follow data, currency and confirmReforge without a
        // separate event.
        updateButtonState();
        m_280273_(graphics);

        // Layering order matters: the backdrop and panel come first, the invisible widgets via the
        // super call next, the painted button looks after them, and the flash and dialog last so
        // they cover everything.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, BACKGROUND);
        graphics.m_280509_(0, 0, this.f_96543_, 2, GOLD);
        graphics.m_280509_(0, this.f_96544_ - 2, this.f_96543_, this.f_96544_, 0xFF2B2117);
        graphics.m_280509_(0, panelTop - 14, this.f_96543_, panelTop - 13, 0xFF2B2117);
        graphics.m_280509_(0, panelTop + panelHeight + 13, this.f_96543_, panelTop + panelHeight + 14, 0xFF2B2117);
        graphics.m_280509_(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, PANEL);
        outline(graphics, panelLeft, panelTop, panelWidth, panelHeight, BORDER);
        graphics.m_280509_(panelLeft + 1, panelTop + 1, panelLeft + panelWidth - 1, panelTop + 4, GOLD);

        // Same layout formula as m_7856_; rightX here must match the slot column set there.
        int leftWidth = Math.max(300, panelWidth * 42 / 100);
        int leftX = panelLeft + 16;
        int bodyTop = panelTop + 49;
        int bodyBottom = panelTop + panelHeight - 70;
        int rightX = panelLeft + leftWidth + 34;

        graphics.m_280614_(this.f_96547_, this.f_96539_, panelLeft + 16, panelTop + 13, BRIGHT_GOLD, false);
        graphics.m_280614_(this.f_96547_, snapshot.selectedStack().m_41786_(), panelLeft + 16, panelTop + 29, TEXT, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_(definition.titleKey()), rightX, panelTop + 18, TEXT, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("appearance.fantasyweapons.preview"), leftX + 14, panelTop + 57, MUTED, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("appearance.fantasyweapons.reforge.subtitle"), rightX, panelTop + 38, WEAK, false);

        graphics.m_280509_(leftX, bodyTop, leftX + leftWidth - 18, bodyBottom, SUB_PANEL);
        graphics.m_280509_(leftX, bodyTop, leftX + 2, bodyBottom, BORDER);
        graphics.m_280509_(leftX + leftWidth - 20, bodyTop, leftX + leftWidth - 18, bodyBottom, 0xFF2B2117);
        // Preview area starts 2 pixels in to clear the left border strip and is 22 narrower to
        // clear both strips.
        renderPreview(graphics, leftX + 2, bodyTop + 7, leftWidth - 22, bodyBottom - bodyTop - 7);

        renderSlots(graphics);
        renderProgress(graphics, leftX + 20, panelTop + panelHeight - 101, leftWidth - 58);
        // Called before drawButton so that the painted looks land above the widgets.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // The widgets are invisible; their visuals are painted here on top.
        drawButton(graphics, backButton, "appearance.fantasyweapons.back", false);
        drawButton(graphics, topUpButton, "appearance.fantasyweapons.top_up", false);
        drawButton(graphics, reforgeButton, "appearance.fantasyweapons.reforge.action", true);

        Component currency = Component.m_237110_("appearance.fantasyweapons.currency", snapshot.currencyCount());
        Component lootTokens = Component.m_237110_("appearance.fantasyweapons.loot_token_balance", snapshot.lootTokenCount());
        Component cost = Component.m_237110_("appearance.fantasyweapons.cost", currentCost());
        // Cost and currency are right-aligned 18 pixels left of the top-up button by subtracting
        // each text's measured width.
        int resourceRight = topUpButton.m_252754_() - 18;
        graphics.m_280614_(this.f_96547_, cost, resourceRight - this.f_96547_.m_92852_(cost), topUpButton.m_252907_() + 2, MUTED, false);
        // Currency turns red when it is below the cost of a reforge at the current lock count.
        graphics.m_280614_(this.f_96547_, currency, resourceRight - this.f_96547_.m_92852_(currency), topUpButton.m_252907_() + 17,
                snapshot.currencyCount() >= currentCost() ? TEXT : 0xFFC77769, false);
        graphics.m_280614_(this.f_96547_, lootTokens, topUpButton.m_252754_(), topUpButton.m_252907_() - 12,
                snapshot.lootTokenCount() > 0 ? MUTED : 0xFFC77769, false);

        // A blank messageKey means there is nothing to show; otherwise it is centred just above
        // the action row.
        if (!snapshot.messageKey().isBlank()) {
            Component message = Component.m_237115_(snapshot.messageKey());
            graphics.m_280653_(this.f_96547_, message, panelLeft + panelWidth / 2, panelTop + panelHeight - 73,
                    snapshot.critical() ? HOVER_GOLD : 0xFFE0A37C);
        }
        // Drawn after the message so the flash tint covers it, and before the dialog so the dialog
        // stays readable.
        renderResultFlash(graphics);
        if (confirmReforge) {
            renderConfirmation(graphics);
        }
    }

    /**
     * Draws the motif, then the stack scaled up around the centre, then the stack name and
     * unlocked-slot count near the bottom.
     */
    private void renderPreview(final GuiGraphics graphics, final int x, final int y, final int width, final int height) {
        int centerX = x + width / 2;
        int centerY = y + height / 2 - 4;
        renderPreviewMotif(graphics, centerX, centerY, Math.min(width, height));

        graphics.m_280168_().m_85836_();
        // With no animation the factor is exactly 1; otherwise it is 1 plus 0.04 times
        // Mth.m_14031_ of the elapsed clock times 0.035.
        float pulse = resultAnimationStarted == 0L ? 1.0F
                : 1.0F + 0.04F * Mth.m_14031_((Util.m_137550_() - resultAnimationStarted) * 0.035F);
        // Scale is the smaller side over 21 clamped to 7..15; a 294-pixel area gives 14.
        float scale = Math.max(7.0F, Math.min(15.0F, Math.min(width, height) / 21.0F)) * pulse;
        // Shifts by 8 × scale so the 16-unit item drawing at 0,0 ends up centred once scaled; the
        // 80 depth lifts it above the motif.
        graphics.m_280168_().m_252880_(centerX - 8.0F * scale, centerY - 8.0F * scale, 80.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280480_(snapshot.selectedStack(), 0, 0);
        graphics.m_280168_().m_85849_();

        graphics.m_280653_(this.f_96547_, snapshot.selectedStack().m_41786_(), centerX, y + height - 38, TEXT);
        // Counts against five because the screen always lays out five slots.
        Component status = data.allSlotsUnlocked()
                ? Component.m_237115_("appearance.fantasyweapons.progress.complete")
                : Component.m_237110_("appearance.fantasyweapons.progress", data.unlockedCount(), 5);
        graphics.m_280653_(this.f_96547_, status, centerX, y + height - 24, data.allSlotsUnlocked() ? BRIGHT_GOLD : MUTED);
    }

    /**
     * Draws two nested diamonds, corner ticks and a row of five markers showing how many slots are
     * unlocked and which unlocked ones are locked.
     */
    private void renderPreviewMotif(final GuiGraphics graphics, final int centerX, final int centerY, final int size) {
        // Half the size less 26, clamped to 82..210; a 294-pixel area gives 121, and tick then is
        // max(18, 30) = 30.
        int radius = Math.max(82, Math.min(210, size / 2 - 26));
        int pulse = resultAnimationStarted == 0L ? 0
                : (int) (10.0F + 10.0F * Mth.m_14031_((Util.m_137550_() - resultAnimationStarted) * 0.025F));
        // Alpha is 38 plus a non-negative pulse; the Math.max keeps it from dropping below 38.
        int softGold = ((38 + Math.max(0, pulse)) << 24) | 0x00C99A43;
        int fineGold = BORDER;
        drawDiamond(graphics, centerX, centerY, radius, softGold);
        drawDiamond(graphics, centerX, centerY, radius - 12, fineGold);

        int tick = Math.max(18, radius / 4);
        line(graphics, centerX - radius - tick, centerY - radius, centerX - radius - 4, centerY - radius, fineGold);
        line(graphics, centerX + radius + 4, centerY - radius, centerX + radius + tick, centerY - radius, fineGold);
        line(graphics, centerX - radius - tick, centerY + radius, centerX - radius - 4, centerY + radius, fineGold);
        line(graphics, centerX + radius + 4, centerY + radius, centerX + radius + tick, centerY + radius, fineGold);

        // Markers sit 12 pixels apart from centerX - 24 to centerX + 24; filled gold for unlocked
        // slots, dark otherwise.
        for (int index = 0; index < 5; index++) {
            int markerX = centerX - 24 + index * 12;
            int markerColor = index < data.unlockedCount() ? GOLD : 0xFF3D352B;
            graphics.m_280509_(markerX - 2, centerY + radius + 18, markerX + 3, centerY + radius + 23, markerColor);
            // A bar over a marker marks a slot that is both unlocked and locked.
            if (index < data.unlockedCount() && data.isLocked(index)) {
                graphics.m_280509_(markerX - 4, centerY + radius + 16, markerX + 5, centerY + radius + 18, markerColor);
            }
        }
    }

    /**
     * Joins the four points at radius distance from the centre; the diagonal edges go through
     * line's per-pixel path.
     */
    private static void drawDiamond(final GuiGraphics graphics, final int centerX, final int centerY, final int radius,
            final int color) {
        line(graphics, centerX, centerY - radius, centerX + radius, centerY, color);
        line(graphics, centerX + radius, centerY, centerX, centerY + radius, color);
        line(graphics, centerX, centerY + radius, centerX - radius, centerY, color);
        line(graphics, centerX - radius, centerY, centerX, centerY - radius, color);
    }

    /**
     * Draws a line inclusive of both ends as 1-pixel fills; axis-aligned lines use one rectangle.
     */
    private static void line(final GuiGraphics graphics, final int x1, final int y1, final int x2, final int y2, final int color) {
        if (x1 == x2) {
            graphics.m_280509_(x1, Math.min(y1, y2), x1 + 1, Math.max(y1, y2) + 1, color);
            return;
        }
        if (y1 == y2) {
            graphics.m_280509_(Math.min(x1, x2), y1, Math.max(x1, x2) + 1, y1 + 1, color);
            return;
        }
        // Diagonal lines are plotted pixel by pixel.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int step = 0; step <= steps; step++) {
            // Steps are counted along the longer axis, so each step moves at most one pixel; a
            // diamond edge of radius r gets r + 1 pixels. steps cannot be 0 here because equal x
            // or equal y has already returned.
            float progress = (float) step / steps;
            int x = Math.round(x1 + (x2 - x1) * progress);
            int y = Math.round(y1 + (y2 - y1) * progress);
            graphics.m_280509_(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Paints each slot button: background, border and lock strip when unlocked, name, then either
     * the locked label or the rolled option with its rarity, pity count and a lock icon or fixed
     * label.
     */
    private void renderSlots(final GuiGraphics graphics) {
        // Long.MAX_VALUE makes every elapsed check fail when no animation runs.
        long elapsed = resultAnimationStarted == 0L ? Long.MAX_VALUE : Util.m_137550_() - resultAnimationStarted;
        for (int slot = 0; slot < slotButtons.size(); slot++) {
            Button button = slotButtons.get(slot);
            boolean unlocked = slot < data.unlockedCount();
            AppearanceSlotDefinition slotDefinition = definition.slot(slot);
            boolean reforgeable = slotDefinition.reforgeable();
            // A slot highlights only when its bit is set in changedMask and for the first 800
            // clock units.
            boolean changed = (snapshot.changedMask() & (1 << slot)) != 0 && elapsed < 800L;
            int fill = !unlocked ? 0xFF141311
                    : button.m_274382_() ? 0xFF35312C : data.isLocked(slot) ? 0xFF282118 : 0xFF201D1A;
            if (changed) {
                // Alpha fades linearly from 75 to 35; halfway, at 400, it is 35 + 20 = 55.
                int alpha = 35 + (int) (40.0 * (1.0 - elapsed / 800.0));
                fill = (Mth.m_14045_(alpha, 0, 255) << 24) | 0x00C99A43;
            }
            graphics.m_280509_(button.m_252754_(), button.m_252907_(), button.m_252754_() + button.m_5711_(), button.m_252907_() + button.m_93694_(), fill);
            if (unlocked) {
                // Gold border when hovered per m_274382_ or locked, dark otherwise.
                int border = !button.m_274382_() && !data.isLocked(slot) ? 0xFF3D352B : GOLD;
                outline(graphics, button.m_252754_(), button.m_252907_(), button.m_5711_(), button.m_93694_(), border);
                graphics.m_280509_(button.m_252754_(), button.m_252907_(), button.m_252754_() + 3, button.m_252907_() + button.m_93694_(),
                        data.isLocked(slot) ? BRIGHT_GOLD : BORDER);
            }

            graphics.m_280614_(this.f_96547_, Component.m_237115_(slotDefinition.nameKey()), button.m_252754_() + 16, button.m_252907_() + 9,
                    unlocked ? TEXT : WEAK, false);
            if (!unlocked) {
                graphics.m_280614_(this.f_96547_, Component.m_237115_("appearance.fantasyweapons.slot.locked"), button.m_252754_() + 16,
                        button.m_252907_() + 24, WEAK, false);
            } else {
                // An option id the definition does not know leaves the result text out but still
                // draws the lock control.
                AppearanceOption option = slotDefinition.option(data.optionId(slot)).orElse(null);
                if (option != null) {
                    Component rarity = Component.m_237115_(option.rarity().translationKey());
                    Component result = Component.m_237119_().m_7220_(rarity).m_130946_(" · ")
                        .m_7220_(Component.m_237115_(option.nameKey()));
                    int textX = button.m_252754_() + 16;
                    // Result text sits lower on slots at least 50 tall, since only those also get
                    // the pity line at the bottom.
                    int resultY = button.m_252907_() + (button.m_93694_() >= 50 ? 25 : 21);
                    graphics.m_280614_(this.f_96547_, result, textX, resultY, option.rarity().color(), false);
                    // Pity count from jiMisses is shown only for reforgeable slots, in the
                    // option's rarity colour when the slot currently holds JI.
                    if (button.m_93694_() >= 50 && reforgeable) {
                        Component pity = Component.m_237110_("appearance.fantasyweapons.pity", data.jiMisses(slot));
                        graphics.m_280614_(this.f_96547_, pity, textX, button.m_252907_() + button.m_93694_() - 14,
                                data.rarity(slot) == AppearanceRarity.JI ? option.rarity().color() : WEAK, false);
                    }
                }
                if (reforgeable) {
                    drawLock(graphics, button.m_252754_() + button.m_5711_() - 22, button.m_252907_() + button.m_93694_() / 2,
                            data.isLocked(slot));
                } else {
                    graphics.m_280614_(this.f_96547_, Component.m_237115_("appearance.fantasyweapons.slot.fixed"),
                            button.m_252754_() + button.m_5711_() - 48, button.m_252907_() + button.m_93694_() / 2 - 4,
                            BRIGHT_GOLD, false);
                }
            }
        }
    }

    /**
     * Shows progress out of 100 from data.progress() as a label and a 5-pixel bar; when all slots
     * are unlocked the bar is full regardless of progress.
     */
    private void renderProgress(final GuiGraphics graphics, final int x, final int y, final int width) {
        Component label = data.allSlotsUnlocked()
                ? Component.m_237115_("appearance.fantasyweapons.progress.complete")
                : Component.m_237110_("appearance.fantasyweapons.progress", data.progress(), 100);
        graphics.m_280614_(this.f_96547_, label, x, y - 11, data.allSlotsUnlocked() ? BRIGHT_GOLD : MUTED, false);
        graphics.m_280509_(x, y, x + width, y + 5, 0xFF0C0C0B);
        // Fraction of the bar width; progress 25 on a 311-pixel bar gives round(77.75) = 78.
        int progressWidth = data.allSlotsUnlocked() ? width : Math.round(width * data.progress() / 100.0F);
        graphics.m_280509_(x, y, x + progressWidth, y + 5, data.allSlotsUnlocked() ? HOVER_GOLD : GOLD);
    }

    /**
     * Tints the panel and, for critical results, shows a centred label; the animation ends itself
     * here after 900 clock units by resetting resultAnimationStarted.
     */
    private void renderResultFlash(final GuiGraphics graphics) {
        if (resultAnimationStarted == 0L) {
            return;
        }
        long elapsed = Util.m_137550_() - resultAnimationStarted;
        // This reset is the only place the animation stops, so the pulse in renderPreview and
        // renderPreviewMotif keeps running until this method is reached.
        if (elapsed >= 900L) {
            resultAnimationStarted = 0L;
            return;
        }
        float fade = 1.0F - elapsed / 900.0F;
        // Alpha fades from 74 for critical results or 34 otherwise; a critical flash at 450 gives
        // 0.5 × 74 = 37, and the clamp caps it at 90.
        int alpha = Mth.m_14045_((int) (fade * (snapshot.critical() ? 74 : 34)), 0, 90);
        graphics.m_280509_(panelLeft + 2, panelTop + 3, panelLeft + panelWidth - 2, panelTop + panelHeight - 2,
                (alpha << 24) | 0x00E7B94F);
        // The critical label disappears 200 units before the tint does.
        if (snapshot.critical() && elapsed < 700L) {
            Component critical = Component.m_237115_("appearance.fantasyweapons.reforge.critical");
            graphics.m_280653_(this.f_96547_, critical, panelLeft + panelWidth / 2, panelTop + panelHeight / 2 - 5,
                    HOVER_GOLD);
        }
    }

    /**
     * Ignores slots that are still locked away or not reforgeable; the lock change itself comes
     * back in a later snapshot.
     */
    private void toggleLock(final int slot) {
        if (slot < 0 || slot >= data.unlockedCount() || !definition.slot(slot).reforgeable()) {
            return;
        }
        ModMessages.sendToServer(new WeaponAppearanceActionPacket(snapshot.entryId(),
            WeaponAppearanceService.Action.TOGGLE_LOCK, snapshot.instanceId(), slot));
    }

    /**
     * Checks the enabled flag again because the click handler can fire while the flag is false;
     * sends slot -1 as no slot applies.
     */
    private void reforge() {
        if (!reforgeButton.f_93623_) {
            return;
        }
        ModMessages.sendToServer(new WeaponAppearanceActionPacket(snapshot.entryId(),
            WeaponAppearanceService.Action.REFORGE, snapshot.instanceId(), -1));
    }

    /**
     * Same guard as reforge; top-up is allowed only with at least one loot token.
     */
    private void topUp() {
        if (!topUpButton.f_93623_) {
            return;
        }
        ModMessages.sendToServer(new WeaponAppearanceActionPacket(snapshot.entryId(),
            WeaponAppearanceService.Action.TOP_UP, snapshot.instanceId(), -1));
    }

    /**
     * Cost depends only on how many slots are locked, through
     * WeaponAppearanceService.costForLocks.
     */
    private int currentCost() {
        return WeaponAppearanceService.costForLocks(data.lockedCount());
    }

    /**
     * Counts unlocked slots that are reforgeable and not locked; zero means a reforge would change
     * nothing, so reforge is disabled.
     */
    private int availableReforgeSlots() {
        int available = 0;
        for (int slot = 0; slot < data.unlockedCount(); slot++) {
            if (definition.slot(slot).reforgeable() && !data.isLocked(slot)) {
                available++;
            }
        }
        return available;
    }

    /**
     * Enables only unlocked reforgeable slot buttons; null checks let it run before m_7856_ has
     * created the action buttons.
     */
    private void updateButtonState() {
        for (int slot = 0; slot < slotButtons.size(); slot++) {
            slotButtons.get(slot).f_93623_ = slot < data.unlockedCount() && definition.slot(slot).reforgeable();
        }
        if (reforgeButton != null) {
            // Reforge needs no open dialog, at least one free slot and enough currency for the
            // current lock count.
            reforgeButton.f_93623_ = !confirmReforge && availableReforgeSlots() > 0
                    && snapshot.currencyCount() >= currentCost();
        }
        if (topUpButton != null) {
            // Top-up needs no open dialog and a positive loot-token balance.
            topUpButton.f_93623_ = !confirmReforge && snapshot.lootTokenCount() > 0;
        }
    }

    /**
     * Dims the whole screen and draws a centred dialog of at most 330 pixels wide, with the body
     * text wrapped and two painted buttons; its geometry must match the hit tests in m_6375_.
     */
    private void renderConfirmation(final GuiGraphics graphics) {
        int dialogWidth = Math.min(330, this.f_96543_ - 24);
        int dialogHeight = 104;
        int left = (this.f_96543_ - dialogWidth) / 2;
        int top = (this.f_96544_ - dialogHeight) / 2;
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x99000000);
        graphics.m_280509_(left, top, left + dialogWidth, top + dialogHeight, PANEL);
        outline(graphics, left, top, dialogWidth, dialogHeight, GOLD);
        graphics.m_280509_(left + 1, top + 1, left + dialogWidth - 1, top + 4, GOLD);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("appearance.fantasyweapons.reforge.confirm.title"),
                this.f_96543_ / 2, top + 14, HOVER_GOLD);
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(
                Component.m_237115_("appearance.fantasyweapons.reforge.confirm.body"), dialogWidth - 28);
        for (int index = 0; index < lines.size(); index++) {
            graphics.m_280364_(this.f_96547_, lines.get(index), this.f_96543_ / 2, top + 32 + index * 10, TEXT);
        }
        int buttonY = top + dialogHeight - 27;
        drawModalButton(graphics, left + 18, buttonY, 132, "appearance.fantasyweapons.reforge.confirm.accept", true);
        drawModalButton(graphics, left + dialogWidth - 150, buttonY, 132,
                "appearance.fantasyweapons.reforge.confirm.cancel", false);
    }

    /**
     * Paints a 20-pixel-high button and picks hover colours from lastMouseX and lastMouseY, since
     * no widget backs it.
     */
    private void drawModalButton(final GuiGraphics graphics, final int x, final int y, final int width,
            final String key, final boolean primary) {
        boolean hovered = mouseXIn(x, width) && mouseYIn(y, 20);
        int fill = hovered ? 0xFF4A351D : primary ? 0xFF3A2B19 : 0xFF292725;
        int border = hovered ? 0xFFB78336 : primary ? 0xFFB78336 : 0xFF554A3C;
        graphics.m_280509_(x, y, x + width, y + 20, fill);
        outline(graphics, x, y, width, 20, border);
        graphics.m_280653_(this.f_96547_, Component.m_237115_(key), x + width / 2, y + 6,
                primary ? 0xFFF0D39A : TEXT);
    }

    /**
     * Half-open ranges, so a point on the right or bottom edge is outside.
     */
    private boolean mouseXIn(final int x, final int width) {
        return lastMouseX >= x && lastMouseX < x + width;
    }

    private boolean mouseYIn(final int y, final int height) {
        return lastMouseY >= y && lastMouseY < y + height;
    }

    @Override
    public boolean m_6375_(final double mouseX, final double mouseY, final int button) {
        // While the confirmation dialog is open, every click is consumed by it.
        if (confirmReforge && button == 0) {
            // Repeats renderConfirmation's layout; with a 330 width, accept spans left + 18 to
            // left + 150 and cancel left + 180 to left + 312.
            int dialogWidth = Math.min(330, this.f_96543_ - 24);
            int dialogHeight = 104;
            int left = (this.f_96543_ - dialogWidth) / 2;
            int top = (this.f_96544_ - dialogHeight) / 2;
            int buttonY = top + dialogHeight - 27;
            // Accept closes the dialog locally before sending REFORGE_CONFIRMED, so the action
            // buttons stay disabled only until the next frame.
            if (mouseX >= left + 18 && mouseX < left + 150 && mouseY >= buttonY && mouseY < buttonY + 20) {
                confirmReforge = false;
                updateButtonState();
                ModMessages.sendToServer(new WeaponAppearanceActionPacket(snapshot.entryId(),
                    WeaponAppearanceService.Action.REFORGE_CONFIRMED, snapshot.instanceId(), -1));
                return true;
            }
            // Cancel closes the dialog without sending anything.
            if (mouseX >= left + dialogWidth - 150 && mouseX < left + dialogWidth - 18 && mouseY >= buttonY
                    && mouseY < buttonY + 20) {
                confirmReforge = false;
                updateButtonState();
                return true;
            }
            // Clicks outside both buttons are consumed so nothing underneath reacts.
            return true;
        }
        // Other mouse buttons are also swallowed while the dialog is open.
        if (confirmReforge) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Returns to parent instead of closing outright; nothing happens if f_96541_ is null.
     */
    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(parent);
        }
    }

    /**
     * Paints an action button's look from its enabled flag, m_274382_ hover state and whether it
     * is the primary action; disabled always wins over hover.
     */
    private void drawButton(final GuiGraphics graphics, final Button button, final String key, final boolean primary) {
        int fill = !button.f_93623_ ? 0xFF1B1A18 : button.m_274382_() ? 0xFF4A351D
                : primary ? 0xFF3A2B19 : 0xFF292725;
        int border = !button.f_93623_ ? 0xFF3B3732 : button.m_274382_() ? 0xFFB78336
                : primary ? 0xFFB78336 : 0xFF554A3C;
        graphics.m_280509_(button.m_252754_(), button.m_252907_(), button.m_252754_() + button.m_5711_(), button.m_252907_() + button.m_93694_(), fill);
        outline(graphics, button.m_252754_(), button.m_252907_(), button.m_5711_(), button.m_93694_(), border);
        // Text is vertically centred for the button height with a minimum offset of 5; a 36-pixel
        // button gives 13, a 28-pixel one 9.
        graphics.m_280653_(this.f_96547_, Component.m_237115_(key), button.m_252754_() + button.m_5711_() / 2,
                button.m_252907_() + Math.max(5, (button.m_93694_() - 9) / 2), button.f_93623_ ? primary ? 0xFFF0D39A : TEXT
                    : WEAK);
    }

    /**
     * A body block and a shackle with an inner cut-out; an extra block at the shackle's right top
     * distinguishes the unlocked state.
     */
    private static void drawLock(final GuiGraphics graphics, final int x, final int y, final boolean locked) {
        int color = locked ? GOLD : MUTED;
        graphics.m_280509_(x - 4, y, x + 5, y + 7, color);
        graphics.m_280509_(x - 2, y - 4, x + 3, y, color);
        graphics.m_280509_(x - 1, y - 3, x + 2, y, 0xFF201D1A);
        if (!locked) {
            graphics.m_280509_(x + 2, y - 4, x + 5, y - 2, color);
        }
    }

    /**
     * Four 1-pixel strips drawn inside the given bounds, so the box keeps its width and height.
     */
    private static void outline(final GuiGraphics graphics, final int x, final int y, final int width, final int height,
            final int color) {
        graphics.m_280509_(x, y, x + width, y + 1, color);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        graphics.m_280509_(x, y, x + 1, y + height, color);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }
}
