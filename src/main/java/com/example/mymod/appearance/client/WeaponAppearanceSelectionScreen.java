/*
 * Shows the candidate weapon stacks from a server snapshot as a scrollable list and turns clicks
 * into action packets sent to the server. m_7856_ computes the panel geometry and creates one
 * invisible button per visible row plus three footer buttons. m_88315_ then draws row r from
 * candidate scrollOffset + r and enables or hides each row button to match. select, topUp and
 * refresh each send a WeaponAppearanceActionPacket, and applySnapshot swaps in a newer snapshot
 * for the same entry id. Scroll offset, panel geometry and visibleRows are shared state: layout
 * and scrolling write them, and rendering and click handling read them.
 */
package com.example.mymod.appearance.client;

import com.example.mymod.appearance.WeaponAppearanceData;
import com.example.mymod.appearance.WeaponAppearanceDefinition;
import com.example.mymod.appearance.WeaponAppearanceRegistry;
import com.example.mymod.appearance.WeaponAppearanceService;
import com.example.mymod.networking.ModMessages;
import com.example.mymod.networking.WeaponAppearanceActionPacket;
import com.example.mymod.networking.WeaponAppearanceSnapshotPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class WeaponAppearanceSelectionScreen extends Screen {
    /**
     * Colours are packed as 0xAARRGGBB. BACKGROUND is the only one with alpha below FF, so it is
     * slightly translucent.
     */
    private static final int BACKGROUND = 0xF3_10_0F_0E;
    private static final int PANEL = 0xFF_17_15_13;
    private static final int ROW = 0xFF_20_1D_1A;
    private static final int ROW_HOVER = 0xFF_2B_26_1F;
    private static final int BORDER = 0xFF_5B_47_2A;
    private static final int GOLD = 0xFF_C9_9A_43;
    private static final int BRIGHT_GOLD = 0xFF_E7_B9_4F;
    private static final int TEXT = 0xFF_E4_DE_D4;
    private static final int MUTED = 0xFF_AA_A1_98;

    private final Screen parent;
    /**
     * Replaced as a whole by applySnapshot, never edited in place. Every draw and click reads
     * whichever snapshot is current at that moment.
     */
    private WeaponAppearanceSnapshotPacket snapshot;
    /**
     * Indexed by screen row, not by candidate. The candidate shown in row r is scrollOffset + r,
     * so the same buttons serve whatever is scrolled into view.
     */
    private final List<Button> candidateButtons = new ArrayList<>();
    private Button backButton;
    private Button topUpButton;
    private Button refreshButton;
    /**
     * Index of the candidate in the top row, kept within 0 to max(0, candidate count -
     * visibleRows).
     */
    private int scrollOffset;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int visibleRows;

    public WeaponAppearanceSelectionScreen(
            Screen parent,
            WeaponAppearanceSnapshotPacket initialSnapshot
    ) {
        super(Component.m_237115_("appearance.fantasyweapons.selection.title"));
        this.parent = parent;
        this.snapshot = initialSnapshot;
    }

    @Override
    protected void m_7856_() {
        // Cleared first so that running layout again does not keep buttons from an earlier pass,
        // which would break the row-to-index mapping.
        this.candidateButtons.clear();
        // The panel is capped at 430 by 254 and keeps 12 px of margin on each side. For example, a
        // 320x240 screen gives a panel 296 wide and 216 tall.
        this.panelWidth = Math.min(430, this.f_96543_ - 24);
        int panelHeight = Math.min(254, this.f_96544_ - 24);
        this.panelLeft = (this.f_96543_ - this.panelWidth) / 2;
        this.panelTop = (this.f_96544_ - panelHeight) / 2;
        // After 92 px are reserved for the header and footer, rows repeat every 38 px (a 34 px
        // button plus a 4 px gap), with at least 2 rows. Height 254 gives (254-92)/38 = 4 rows;
        // height 216 gives 3.
        this.visibleRows = Math.max(2, (panelHeight - 92) / 38);
        // Reclamped because the list or the row count may have changed. With 6 candidates and 4
        // rows the offset stays in 0..2.
        this.scrollOffset = Mth.m_14045_(
                this.scrollOffset,
                0,
                Math.max(0, this.snapshot.candidates().size() - this.visibleRows)
        );

        // The list starts 49 px down, below the title at +14 and the subtitle at +29.
        int listTop = this.panelTop + 49;
        for (int row = 0; row < this.visibleRows; row++) {
            // The lambda captures the screen row, not a candidate. select adds the current
            // scrollOffset at click time.
            int visibleRow = row;
            Button candidate = Button.m_253074_(Component.m_237119_(), button -> select(visibleRow))
                    .m_252987_(
                            this.panelLeft + 18,
                            listTop + row * 38,
                            this.panelWidth - 36,
                            34
                    )
                    .m_253136_();
            // Like the footer buttons, each row's look comes from the fill and outline in
            // m_88315_, which read this widget's hover state.
            candidate.m_93650_(0.0F);
            this.candidateButtons.add(this.m_142416_(candidate));
        }

        // The footer row sits 28 px above the panel bottom. Back is on the left, top-up is centred
        // (centre minus half its 100 px width), and refresh is right-aligned with the same 18 px
        // margin (width - 18 - 72).
        this.backButton = transparentButton(
                this.panelLeft + 18,
                this.panelTop + panelHeight - 28,
                72,
                18,
                button -> m_7379_()
        );
        this.topUpButton = transparentButton(
                this.panelLeft + this.panelWidth / 2 - 50,
                this.panelTop + panelHeight - 28,
                100,
                18,
                button -> topUp()
        );
        this.refreshButton = transparentButton(
                this.panelLeft + this.panelWidth - 90,
                this.panelTop + panelHeight - 28,
                72,
                18,
                button -> refresh()
        );
    }

    // The widget itself is invisible; its look is drawn by drawButton.
    private Button transparentButton(
            int x,
            int y,
            int width,
            int height,
            Button.OnPress onPress
    ) {
        Button button = Button.m_253074_(Component.m_237119_(), onPress)
                .m_252987_(x, y, width, height)
                .m_253136_();
        button.m_93650_(0.0F);
        // The registered button is returned and stored in a field, and drawButton later styles it.
        return this.m_142416_(button);
    }

    public void applySnapshot(WeaponAppearanceSnapshotPacket updated) {
        // A snapshot for a different entryId is dropped, so this screen only ever lists candidates
        // for the entry it was opened with.
        if (!this.snapshot.entryId().equals(updated.entryId())) {
            return;
        }
        this.snapshot = updated;
        // m_232761_ is skipped while f_96541_ is null. The stored snapshot is still used by the
        // next draw.
        if (this.f_96541_ != null) {
            this.m_232761_();
        }
    }

    @Override
    public void m_88315_(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        this.m_280273_(graphics);
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, BACKGROUND);
        // Same formula as in m_7856_, but not stored, so both places must change together.
        int panelHeight = Math.min(254, this.f_96544_ - 24);
        graphics.m_280509_(
                this.panelLeft,
                this.panelTop,
                this.panelLeft + this.panelWidth,
                this.panelTop + panelHeight,
                PANEL
        );
        outline(graphics, this.panelLeft, this.panelTop, this.panelWidth, panelHeight, BORDER);
        // A 2 px strip drawn just inside the top border.
        graphics.m_280509_(
                this.panelLeft + 1,
                this.panelTop + 1,
                this.panelLeft + this.panelWidth - 1,
                this.panelTop + 3,
                GOLD
        );

        graphics.m_280614_(
                this.f_96547_,
                this.f_96539_,
                this.panelLeft + 18,
                this.panelTop + 14,
                BRIGHT_GOLD,
                false
        );
        graphics.m_280614_(
                this.f_96547_,
                Component.m_237115_("appearance.fantasyweapons.selection.subtitle"),
                this.panelLeft + 18,
                this.panelTop + 29,
                MUTED,
                false
        );
        Component balance = Component.m_237110_(
                "appearance.fantasyweapons.loot_token_balance",
                this.snapshot.lootTokenCount()
        );
        // Right-aligned: the panel's right edge, minus the 18 px margin, minus the text width. The
        // colour switches when the count is 0 or below.
        graphics.m_280614_(
                this.f_96547_,
                balance,
                this.panelLeft + this.panelWidth - 18 - this.f_96547_.m_92852_(balance),
                this.panelTop + 29,
                this.snapshot.lootTokenCount() > 0 ? MUTED : 0xFF_C7_77_69,
                false
        );

        // Looked up once per frame. If the registry has no definition, rows still draw but without
        // progress text.
        WeaponAppearanceDefinition definition = WeaponAppearanceRegistry.get(this.snapshot.entryId())
                .orElse(null);
        int listTop = this.panelTop + 49;
        for (int row = 0; row < this.candidateButtons.size(); row++) {
            int sourceIndex = this.scrollOffset + row;
            Button widget = this.candidateButtons.get(row);
            // Rows past the end of the list are hidden and disabled every frame, so empty rows
            // take no clicks.
            boolean active = sourceIndex < this.snapshot.candidates().size();
            widget.f_93624_ = active;
            widget.f_93623_ = active;
            if (!active) {
                continue;
            }

            WeaponAppearanceSnapshotPacket.Candidate candidate =
                    this.snapshot.candidates().get(sourceIndex);
            int y = listTop + row * 38;
            // Uses the same rectangle as the row button in m_7856_ (x + 18, listTop + row*38,
            // width - 36, 34), so the highlight matches the click area.
            graphics.m_280509_(
                    this.panelLeft + 18,
                    y,
                    this.panelLeft + this.panelWidth - 18,
                    y + 34,
                    widget.m_274382_() ? ROW_HOVER : ROW
            );
            outline(
                    graphics,
                    this.panelLeft + 18,
                    y,
                    this.panelWidth - 36,
                    34,
                    widget.m_274382_() ? GOLD : 0xFF_3D_35_2B
            );
            // Icon on the left, then the stack name at y+7 and its inventory location at y+20.
            graphics.m_280480_(candidate.stack(), this.panelLeft + 25, y + 9);
            graphics.m_280614_(
                    this.f_96547_,
                    candidate.stack().m_41786_(),
                    this.panelLeft + 48,
                    y + 7,
                    TEXT,
                    false
            );
            graphics.m_280614_(
                    this.f_96547_,
                    inventoryLocation(candidate.inventorySlot()),
                    this.panelLeft + 48,
                    y + 20,
                    MUTED,
                    false
            );
            if (definition != null) {
                // Progress appears only when data can be read from this stack. The total is a
                // fixed 5, and the text is right-aligned 28 px in, leaving space for the scrollbar
                // at width - 13.
                WeaponAppearanceData.read(candidate.stack(), definition).ifPresent(data -> {
                    Component progress;
                    if (data.allSlotsUnlocked()) {
                        progress = Component.m_237115_(
                                "appearance.fantasyweapons.progress.complete"
                        );
                    } else {
                        progress = Component.m_237110_(
                                "appearance.fantasyweapons.selection.progress",
                                data.unlockedCount(),
                                5,
                                data.progress()
                        );
                    }
                    int width = this.f_96547_.m_92852_(progress);
                    graphics.m_280614_(
                            this.f_96547_,
                            progress,
                            this.panelLeft + this.panelWidth - 28 - width,
                            y + 13,
                            data.allSlotsUnlocked() ? BRIGHT_GOLD : GOLD,
                            false
                    );
                });
            }
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Drawn after the super call. drawButton also resets the top-up button's active flag each
        // frame. No footer button uses the legendary style here.
        drawButton(graphics, this.backButton, "appearance.fantasyweapons.back", false);
        drawButton(graphics, this.topUpButton, "appearance.fantasyweapons.top_up", false);
        drawButton(graphics, this.refreshButton, "appearance.fantasyweapons.refresh", false);
        // The message is centred 16 px above the footer row. Keys containing "complete" get the
        // bright gold colour; all others get a warning colour.
        if (!this.snapshot.messageKey().isBlank()) {
            graphics.m_280653_(
                    this.f_96547_,
                    Component.m_237115_(this.snapshot.messageKey()),
                    this.panelLeft + this.panelWidth / 2,
                    this.panelTop + panelHeight - 44,
                    this.snapshot.messageKey().contains("complete")
                            ? BRIGHT_GOLD
                            : 0xFF_E0_A3_7C
            );
        }

        // Shown only when the list is longer than the view. The height visibleRows*38 - 4 ends at
        // the bottom edge of the last row.
        if (this.snapshot.candidates().size() > this.visibleRows) {
            drawScrollbar(graphics, listTop, this.visibleRows * 38 - 4);
        }
    }

    private void select(int visibleRow) {
        // Resolved at click time, so a row always selects what it currently shows.
        int index = this.scrollOffset + visibleRow;
        // Guards against an index past the end if the list shrank after the last frame.
        if (index < 0 || index >= this.snapshot.candidates().size()) {
            return;
        }
        WeaponAppearanceSnapshotPacket.Candidate candidate =
                this.snapshot.candidates().get(index);
        // Sends the candidate's own entryId and instanceId with a trailing -1.
        ModMessages.sendToServer(new WeaponAppearanceActionPacket(
                candidate.entryId(),
                WeaponAppearanceService.Action.SELECT,
                candidate.instanceId(),
                -1
        ));
    }

    private void refresh() {
        // Nothing changes locally; a fresh list arrives only through applySnapshot.
        ModMessages.sendToServer(new WeaponAppearanceActionPacket(
                this.snapshot.entryId(),
                WeaponAppearanceService.Action.OPEN
        ));
    }

    private void topUp() {
        // drawButton sets this flag from the token count every frame, so with no tokens the press
        // is dropped without sending.
        if (!this.topUpButton.f_93623_) {
            return;
        }
        ModMessages.sendToServer(new WeaponAppearanceActionPacket(
                this.snapshot.entryId(),
                WeaponAppearanceService.Action.TOP_UP
        ));
    }

    @Override
    public boolean m_6050_(
            double mouseX,
            double mouseY,
            double delta
    ) {
        int maximum = Math.max(0, this.snapshot.candidates().size() - this.visibleRows);
        // Moves one row per event whatever the delta's size; a positive delta scrolls up. With
        // offset 2 and maximum 2, delta -1 gives 3, clamped back to 2.
        int next = Mth.m_14045_(this.scrollOffset - (int) Math.signum(delta), 0, maximum);
        // Returns true only when the offset actually moved; otherwise the event goes to super.
        if (next != this.scrollOffset) {
            this.scrollOffset = next;
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7379_() {
        // The back button ends up here too, so both paths pass the constructor's parent to
        // m_91152_.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    private Component inventoryLocation(int slot) {
        // Slots 0-8 are shown as hotbar 1-9 and slots 9-35 as inventory 1-27 (slot 9 is 1, 35 is
        // 27). Slot 40 is the offhand; any other slot, including 36-39 and negatives, is "other".
        if (slot >= 0 && slot < 9) {
            return Component.m_237110_(
                    "appearance.fantasyweapons.location.hotbar",
                    slot + 1
            );
        }
        if (slot >= 9 && slot < 36) {
            return Component.m_237110_(
                    "appearance.fantasyweapons.location.inventory",
                    slot - 8
            );
        }
        if (slot == 40) {
            return Component.m_237115_(
                    "appearance.fantasyweapons.location.offhand"
            );
        }
        return Component.m_237115_("appearance.fantasyweapons.location.other");
    }

    private void drawScrollbar(
            GuiGraphics graphics,
            int y,
            int height
    ) {
        int x = this.panelLeft + this.panelWidth - 13;
        graphics.m_280509_(x, y, x + 2, y + height, 0xFF_30_2A_24);
        int total = this.snapshot.candidates().size();
        // The thumb is sized by the visible fraction, with a 12 px minimum. Height 148, 4 rows and
        // 8 candidates give a 74 px thumb with 74 px of travel; at offset 2 of a maximum of 4 it
        // sits at y + 37.
        int thumbHeight = Math.max(12, height * this.visibleRows / total);
        int travel = height - thumbHeight;
        // At least 1 so the division never hits zero. Callers only draw the bar when total >
        // visibleRows.
        int maximum = Math.max(1, total - this.visibleRows);
        int thumbY = y + travel * this.scrollOffset / maximum;
        graphics.m_280509_(x - 1, thumbY, x + 3, thumbY + thumbHeight, GOLD);
    }

    private void drawButton(
            GuiGraphics graphics,
            Button button,
            String key,
            boolean legendary
    ) {
        // Only the top-up button can be disabled, and only when lootTokenCount is 0 or less.
        button.f_93623_ = !button.equals(this.topUpButton)
                || this.snapshot.lootTokenCount() > 0;
        // Checked in order: disabled, then hovered, then legendary, then plain. The edge colour
        // below follows the same order.
        int fill = !button.f_93623_
                ? 0xFF_1B_1A_18
                : button.m_274382_()
                ? 0xFF_35_31_2C
                : legendary ? 0xFF_3A_2B_19 : 0xFF_29_27_25;
        int edge = !button.f_93623_
                ? 0xFF_3B_37_32
                : button.m_274382_()
                ? 0xFF_9A_71_38
                : legendary ? 0xFF_B7_83_36 : 0xFF_55_4A_3C;
        graphics.m_280509_(
                button.m_252754_(),
                button.m_252907_(),
                button.m_252754_() + button.m_5711_(),
                button.m_252907_() + button.m_93694_(),
                fill
        );
        outline(
                graphics,
                button.m_252754_(),
                button.m_252907_(),
                button.m_5711_(),
                button.m_93694_(),
                edge
        );
        // The label is centred horizontally and placed 5 px below the button's top.
        graphics.m_280653_(
                this.f_96547_,
                Component.m_237115_(key),
                button.m_252754_() + button.m_5711_() / 2,
                button.m_252907_() + 5,
                button.f_93623_ ? TEXT : 0xFF_76_6F_68
        );
    }

    private static void outline(
            GuiGraphics graphics,
            int x,
            int y,
            int width,
            int height,
            int color
    ) {
        // Four 1 px strips inside the rectangle: top, bottom, left and right. The corners overlap.
        graphics.m_280509_(x, y, x + width, y + 1, color);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        graphics.m_280509_(x, y, x + 1, y + height, color);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }
}
