// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client, with its level, player, options, window, font,
// camera and the screen on display. Members the mod reads under both names are kept equal by the setters.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import host.Output;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    private static Minecraft instance;

    /** player. */
    public LocalPlayer f_91074_;
    public LocalPlayer player;
    /** level. */
    public ClientLevel f_91073_;
    /** options. */
    public final Options f_91066_ = new Options();
    public final Options options = f_91066_;
    /** font. */
    public final Font f_91062_ = new Font();
    public final Font font = f_91062_;
    /** gameRenderer. */
    public final GameRenderer f_91063_ = new GameRenderer();
    /** screen. */
    public Screen f_91080_;
    private final Window window = new Window(427, 240);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final MinecraftServer server;
    private float frameTime = 1.0F;

    public Minecraft(MinecraftServer server) {
        this.server = server;
        instance = this;
    }

    /** getInstance. */
    public static Minecraft m_91087_() {
        return instance;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setLevelAndPlayer(ClientLevel level, LocalPlayer localPlayer) {
        f_91073_ = level;
        f_91074_ = localPlayer;
        player = localPlayer;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    /** getWindow. */
    public Window m_91268_() {
        return window;
    }

    public Window getWindow() {
        return window;
    }

    /** renderBuffers. */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getFrameTime: the partial tick of the frame being drawn. */
    public float m_91296_() {
        return frameTime;
    }

    public void setFrameTime(float frameTime) {
        this.frameTime = frameTime;
    }

    /** setScreen: the old screen goes, the new one is sized to the GUI and set up. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.m_85445_(), window.m_85446_());
            Output.screens.add(screen.getClass().getSimpleName());
        }
    }

    private final net.minecraft.client.renderer.entity.ItemRenderer itemRenderer = new net.minecraft.client.renderer.entity.ItemRenderer();
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher =
            new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    private final net.minecraft.client.sounds.SoundManager soundManager = new net.minecraft.client.sounds.SoundManager();

    /** getItemRenderer. */
    public net.minecraft.client.renderer.entity.ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getEntityRenderDispatcher. */
    public net.minecraft.client.renderer.entity.EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getSoundManager. */
    public net.minecraft.client.sounds.SoundManager m_91106_() {
        return soundManager;
    }
}
