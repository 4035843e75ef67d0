// The stand-in host's example: does what Forge and the game would do with the mod, in one integrated client and
// server, and prints what the mod did after each command read from standard input.
package host;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

/**
 * Drives the mod in one thread with no network: each tick hands queued messages to the server,
 * ticks the server, copies server entities into the client level, hands messages to the client,
 * ticks the client and then runs one frame. Every command other than tick is followed by one more
 * delivery. Unlike the game, a frame draws nothing; it only posts the Forge events a frame would
 * post.
 */
public final class ExampleHost {
    private static final String MOD_PACKAGE = "com.example.mymod";
    private static boolean modLoaded;
    /** The key mappings the mod registered, as the game keeps them in its options. */
    private static final List<KeyMapping> MOD_KEYS = new ArrayList<>();
    /** Each entity type's renderer provider, as the mod registered it. */
    public static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERERS = new HashMap<>();

    public final MinecraftServer server;
    public final ServerLevel serverLevel;
    public final ServerPlayer serverPlayer;
    public final ClientLevel clientLevel;
    public final LocalPlayer player;
    public final Minecraft minecraft;
    private double mouseX, mouseY;

    private ExampleHost() {
        server = new MinecraftServer();
        serverLevel = server.overworld();
        serverPlayer = new ServerPlayer(serverLevel);
        serverPlayer.m_7678_(0.5, Level.GROUND_Y, 0.5, 0.0F, 0.0F);
        serverPlayer.setOnGround(true);
        server.m_6846_().add(serverPlayer);
        clientLevel = new ClientLevel(Level.OVERWORLD);
        player = new LocalPlayer(clientLevel);
        player.setId(serverPlayer.m_19879_());
        player.setUUID(serverPlayer.m_20148_());
        player.m_7678_(0.5, Level.GROUND_Y, 0.5, 0.0F, 0.0F);
        player.setOnGround(true);
        clientLevel.m_7967_(player);
        minecraft = new Minecraft(server);
        minecraft.setLevelAndPlayer(clientLevel, player);
    }

    /**
     * Loads the mod once, as FML does, then builds a new integrated world; a world already running
     * is left first, as a player logging out and the server stopping.
     */
    public static ExampleHost start() {
        Minecraft running = Minecraft.m_91087_();
        if (running != null && running.f_91074_ != null) {
            leave(running);
        }
        if (!modLoaded) {
            loadMod();
            modLoaded = true;
        }
        ExampleHost host = new ExampleHost();
        Output.clear();
        return host;
    }

    private static void leave(Minecraft minecraft) {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        MinecraftServer server = minecraft.getSingleplayerServer();
        for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            server.m_6846_().remove(player);
        }
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(minecraft.f_91073_));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(server.overworld()));
        server.stop();
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            channel.clear();
        }
        minecraft.setLevelAndPlayer(null, null);
    }

    // ---- loading the mod ----

    private static void loadMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        List<Class<?>> classes = modClasses();
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) {
                try {
                    type.getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot construct mod " + type, e);
                }
            }
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        Items.bootstrap();
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
        modBus.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
        modBus.post(new RegisterEvent(ForgeRegistries.SOUND_EVENTS));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(MOD_KEYS));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(ENTITY_RENDERERS));
    }

    /** The mod's compiled classes, found on the class path as FML scans the mod file. */
    private static List<Class<?>> modClasses() {
        String folder = MOD_PACKAGE.replace('.', '/');
        List<Class<?>> classes = new ArrayList<>();
        try {
            for (URL root : Collections.list(ExampleHost.class.getClassLoader().getResources(folder))) {
                Path path = Path.of(root.toURI());
                Path base = path;
                for (String ignored : folder.split("/")) {
                    base = base.getParent();
                }
                try (Stream<Path> files = Files.walk(path)) {
                    for (Path file : files.filter(candidate -> candidate.toString().endsWith(".class")).sorted().toList()) {
                        String name = base.relativize(file).toString().replace(File.separatorChar, '.');
                        classes.add(Class.forName(name.substring(0, name.length() - ".class".length())));
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
        return classes;
    }

    // ---- a tick ----

    public void tick() {
        // Unlike a real connection, messages move only here, at the second delivery below and in
        // flush(). So a message the client sends during its tick or frame reaches the server at
        // the start of the next tick when ticks run back to back.
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            channel.deliverToServer(serverPlayer);
        }
        server.tick();
        syncClient();
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            channel.deliverToClient(player.m_20148_());
        }
        clientLevel.setGameTime(serverLevel.m_46467_());
        player.tick();
        serverPlayer.acceptClientMove(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_(),
                player.m_20096_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        frame();
    }

    /** Each server entity's twin in the client level takes the server's state, as the game's entity packets do. */
    private void syncClient() {
        List<Entity> live = serverLevel.entities();
        for (Entity clientEntity : clientLevel.entities()) {
            if (clientEntity != player && serverLevel.m_6815_(clientEntity.m_19879_()) == null) {
                clientEntity.discard();
            }
        }
        for (Entity entity : live) {
            Entity twin = clientLevel.m_6815_(entity.m_19879_());
            if (twin == null) {
                twin = entity instanceof Player ? new RemotePlayer(clientLevel) : entity.getType().create(clientLevel);
                twin.setId(entity.m_19879_());
                twin.setUUID(entity.m_20148_());
                twin.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
                clientLevel.m_7967_(twin);
            }
            Twins.copy(entity, twin, twin == player);
        }
    }

    private void frame() {
        // The partial tick is always 1.0, while the game passes the fraction of a tick elapsed at
        // each frame. Interpolating handlers therefore always land on the current tick's values.
        float partialTick = 1.0F;
        minecraft.setFrameTime(partialTick);
        boolean firstPerson = minecraft.f_91066_.m_92176_().m_90612_();
        Vec3 eye = player.m_20299_(partialTick);
        // The third-person camera sits a fixed 4 blocks behind the eye. The game also pulls it
        // closer when blocks are in the way, which this host does not do.
        Vec3 cameraPos = firstPerson ? eye : eye.m_82546_(player.m_20154_().m_82490_(4.0));
        minecraft.f_91063_.m_109153_().setup(cameraPos, player.m_146908_(), player.m_146909_());
        PoseStack poseStack = new PoseStack();
        for (AbstractClientPlayer shown : clientLevel.m_6907_()) {
            if (shown != player || !firstPerson) {
                // Only the Pre event is posted, and its cancellation is ignored. The game would
                // then draw the player and post RenderPlayerEvent.Post, and neither happens here.
                MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(shown, poseStack, partialTick));
            }
        }
        // The base field of view here is always 70, while the game starts from the player's
        // field-of-view option.
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(70.0);
        MinecraftForge.EVENT_BUS.post(fov);
        Output.fov = fov.getFOV();
        // The level is drawn in view space: the pose carries the inverse of the camera's rotation.
        poseStack.m_252781_(new Quaternionf(minecraft.f_91063_.m_109153_().m_253121_()).conjugate());
        // Only the AFTER_PARTICLES stage is posted, while the game posts an event for each of its
        // level render stages.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, partialTick));
        if (firstPerson) {
            for (InteractionHand hand : InteractionHand.values()) {
                MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), minecraft.m_91269_().m_110104_(), 15728880,
                        partialTick));
            }
        }
        minecraft.m_91269_().m_110104_().m_109911_();
        GuiGraphics graphics = new GuiGraphics();
        if (!minecraft.f_91066_.f_92062_) {
            // Each overlay gets a Pre and, unless that is cancelled, a Post in enum order. Nothing
            // is drawn between them, unlike the game, which draws the overlay there.
            for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
                if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(graphics, partialTick, overlay.type()))) {
                    Output.overlaysHidden.add(overlay.name().toLowerCase(Locale.ROOT));
                    continue;
                }
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(graphics, partialTick, overlay.type()));
            }
        }
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, partialTick);
        }
        minecraft.m_91269_().m_110104_().m_109911_();
    }

    /** What a client and the server do between ticks with the messages sent meanwhile. */
    public void flush() {
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            channel.deliverToServer(serverPlayer);
            channel.deliverToClient(player.m_20148_());
        }
    }

    // ---- commands ----

    /** Runs one command line; returns false for quit. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "" -> {
            }
            case "give" -> give(words[1], words.length > 2 ? words[2] : "mainhand");
            case "spawn" -> spawn(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "place" -> place(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
            case "attack" -> attack(Integer.parseInt(words[1]), Float.parseFloat(words[2]));
            case "tp" -> teleport(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "hurt" -> hurt(Float.parseFloat(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : -1);
            case "key" -> key(words[1], words[2].equals("down"));
            case "mouse" -> mouse(words[1].equals("left") ? GLFW.GLFW_MOUSE_BUTTON_LEFT : GLFW.GLFW_MOUSE_BUTTON_RIGHT,
                    words[2].equals("press"), words.length > 4 ? Double.parseDouble(words[3]) : mouseX,
                    words.length > 4 ? Double.parseDouble(words[4]) : mouseY);
            case "data" -> data(words[1], words[2], words[3]);
            case "window" -> resize(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "scroll" -> {
                if (minecraft.f_91080_ != null) {
                    minecraft.f_91080_.m_6050_(mouseX, mouseY, Double.parseDouble(words[1]));
                }
            }
            case "tooltip" -> new GuiGraphics()
                    .renderComponentTooltip(minecraft.f_91062_, player.m_21205_().getTooltipLines(player, TooltipFlag.NORMAL), (int) mouseX, (int) mouseY);
            case "camera" -> minecraft.f_91066_.setCameraType(words[1].equals("first") ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK);
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    tick();
                }
            }
            case "quit" -> {
                leave(minecraft);
                return false;
            }
            default -> throw new IllegalArgumentException("Unknown command: " + words[0]);
        }
        if (!words[0].equals("tick")) {
            flush();
        }
        return true;
    }

    public ItemStack give(String itemId, String slot) {
        ResourceLocation id = itemId.contains(":") ? new ResourceLocation(itemId) : new ResourceLocation("fantasyweapons", itemId);
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null && !itemId.contains(":")) {
            item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", itemId));
        }
        if (item == null) {
            throw new IllegalArgumentException("Unknown item: " + itemId);
        }
        ItemStack stack = new ItemStack(item);
        switch (slot) {
            case "mainhand" -> serverPlayer.setItemSlot(EquipmentSlot.MAINHAND, stack);
            case "offhand" -> serverPlayer.setItemSlot(EquipmentSlot.OFFHAND, stack);
            case "feet" -> serverPlayer.setItemSlot(EquipmentSlot.FEET, stack);
            case "inventory" -> serverPlayer.m_150109_().add(stack);
            default -> throw new IllegalArgumentException("Unknown slot: " + slot);
        }
        Twins.copy(serverPlayer, player, true);
        return stack;
    }

    public Entity spawn(String entityId, double x, double y, double z) {
        EntityType<?> type = entityId.equals("zombie") ? EntityType.ZOMBIE
                : ForgeRegistries.ENTITY_TYPES.getValue(entityId.contains(":") ? new ResourceLocation(entityId) : new ResourceLocation("fantasyweapons", entityId));
        if (type == null) {
            throw new IllegalArgumentException("Unknown entity: " + entityId);
        }
        Entity entity = type.create(serverLevel);
        entity.m_7678_(x, y, z, 0.0F, 0.0F);
        serverLevel.m_7967_(entity);
        return entity;
    }

    /** The player places a stone block, with Forge's EntityPlaceEvent after it; a cancelled place is undone. */
    public void place(BlockPos pos) {
        BlockState before = serverLevel.m_8055_(pos);
        serverLevel.setBlock(pos, Blocks.STONE.defaultBlockState());
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(serverLevel, pos, serverPlayer))) {
            serverLevel.setBlock(pos, before);
        }
    }

    /** The player hits the entity with that id for the given damage, as a weapon that strong would. */
    public void attack(int entityId, float amount) {
        Entity target = serverLevel.m_6815_(entityId);
        if (target == null) {
            throw new IllegalArgumentException("Unknown entity id: " + entityId);
        }
        // The target is hurt directly by the given amount through a player attack source. This
        // skips Player.attack, the path the left-click in mouse() uses, and with it attack
        // strength, knockback and the other melee steps the game applies.
        target.m_6469_(serverLevel.damageSources().m_269075_(serverPlayer), amount);
    }

    public void teleport(double x, double y, double z) {
        serverPlayer.m_7678_(x, y, z, serverPlayer.m_146908_(), serverPlayer.m_146909_());
        player.m_7678_(x, y, z, player.m_146908_(), player.m_146909_());
        player.m_20334_(0.0, 0.0, 0.0);
    }

    /** The window is resized to that GUI-scaled size; the open screen is laid out again, as the game does. */
    public void resize(int guiWidth, int guiHeight) {
        minecraft.m_91268_().setGuiSize(guiWidth, guiHeight);
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.init(minecraft, guiWidth, guiHeight);
        }
    }

    /**
     * Sets a value as a data command would: in the server player's persistent data (target
     * "player") or in the tag of the stack in that inventory slot ("mainhand" or a slot number).
     * The path's parts are separated by slashes, as the mod's keys hold dots; the value is an int,
     * true or false, or a string.
     */
    public void data(String target, String path, String value) {
        ItemStack stack = target.equals("mainhand") ? serverPlayer.m_21205_() : target.equals("player") ? null
                : serverPlayer.m_150109_().m_8020_(Integer.parseInt(target));
        CompoundTag tag = stack == null ? serverPlayer.getPersistentData() : stack.m_41784_();
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!tag.m_128441_(keys[i])) {
                tag.m_128365_(keys[i], new CompoundTag());
            }
            tag = tag.m_128469_(keys[i]);
        }
        String key = keys[keys.length - 1];
        if (value.matches("-?\\d+")) {
            tag.m_128405_(key, Integer.parseInt(value));
        } else if (value.equals("true") || value.equals("false")) {
            tag.m_128379_(key, Boolean.parseBoolean(value));
        } else {
            tag.m_128359_(key, value);
        }
        Twins.copy(serverPlayer, player, true);
    }

    public void hurt(float amount, int attackerId) {
        Entity attacker = attackerId < 0 ? null : serverLevel.m_6815_(attackerId);
        DamageSource source = attacker instanceof Player attackingPlayer ? serverLevel.damageSources().m_269075_(attackingPlayer)
                : attacker instanceof LivingEntity living ? serverLevel.damageSources().m_269333_(living) : serverLevel.damageSources().generic();
        serverPlayer.m_6469_(source, amount);
    }

    public void key(String name, boolean down) {
        KeyMapping key = switch (name) {
            case "jump" -> minecraft.f_91066_.f_92089_;
            case "shift" -> minecraft.f_91066_.keyShift;
            case "attack" -> minecraft.f_91066_.keyAttack;
            case "use" -> minecraft.f_91066_.f_92095_;
            default -> MOD_KEYS.stream().filter(mapping -> mapping.getName().equals(name)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown key: " + name));
        };
        key.setDown(down);
    }

    /**
     * A mouse button: Forge's events come first and last; between them, with a screen open it goes
     * to the screen, otherwise to the key mapping, and on a press the attack or the use, as the game does.
     */
    public void mouse(int button, boolean press, double x, double y) {
        mouseX = x;
        mouseY = y;
        int action = press ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE;
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action))) {
            return;
        }
        if (minecraft.f_91080_ != null) {
            if (press) {
                minecraft.f_91080_.m_6375_(x, y, button);
            } else {
                minecraft.f_91080_.mouseReleased(x, y, button);
            }
            MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action));
            return;
        }
        boolean attack = button == GLFW.GLFW_MOUSE_BUTTON_LEFT;
        KeyMapping key = attack ? minecraft.f_91066_.keyAttack : minecraft.f_91066_.f_92095_;
        key.setDown(press);
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action));
        if (!press) {
            if (!attack && player.m_6117_()) {
                player.releaseUsingItem();
                serverPlayer.releaseUsingItem();
            }
            return;
        }
        InputEvent.InteractionKeyMappingTriggered triggered = new InputEvent.InteractionKeyMappingTriggered(attack ? 0 : 1, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(triggered)) {
            return;
        }
        if (attack) {
            player.swing(InteractionHand.MAIN_HAND);
            LivingEntity target = crosshairTarget();
            if (target != null) {
                serverPlayer.attack(target);
            }
        } else {
            useItem(player, clientLevel);
            useItem(serverPlayer, serverLevel);
        }
    }

    private static void useItem(Player user, Level level) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = user.m_21120_(hand);
            // Each hand goes straight to ItemStack.use, skipping any hand that is empty or on
            // cooldown. Forge's right-click-item event, which the game posts before using an item,
            // is not posted here.
            if (stack.m_41619_() || user.m_36335_().m_41519_(stack.m_41720_())) {
                continue;
            }
            InteractionResultHolder<ItemStack> result = stack.use(level, user, hand);
            if (result.getObject() != stack) {
                user.setItemInHand(hand, result.getObject());
            }
            if (result.getResult().consumesAction()) {
                return;
            }
        }
    }

    /** The living entity the player looks at within reach, on the server. */
    private LivingEntity crosshairTarget() {
        Vec3 eye = serverPlayer.m_146892_();
        Vec3 look = serverPlayer.m_20154_();
        // Points are sampled 0.1 apart along the look, out to 3 blocks, and the first live entity
        // whose box holds one is taken. Blocks in the way are not checked, unlike the game's
        // crosshair pick, which stops at them.
        for (double distance = 0.0; distance <= 3.0; distance += 0.1) {
            Vec3 point = eye.m_82549_(look.m_82490_(distance));
            for (Entity entity : serverLevel.entities()) {
                if (entity != serverPlayer && entity instanceof LivingEntity living && living.m_6084_() && entity.m_20191_().m_82390_(point)) {
                    return living;
                }
            }
        }
        return null;
    }

    // ---- printing ----

    public void print(PrintStream out) {
        if (!Output.packets.isEmpty()) {
            out.println("packets: " + Output.counted(Output.packets));
        }
        if (!Output.sounds.isEmpty()) {
            out.println("sounds: " + Output.counted(Output.sounds));
        }
        if (!Output.particles.isEmpty()) {
            out.println("particles: " + Output.particles);
        }
        if (!Output.quads.isEmpty()) {
            out.println("quads: " + Output.quads);
        }
        if (!Output.text.isEmpty()) {
            out.println("gui text: " + Output.counted(Output.text));
        }
        if (!Output.blits.isEmpty()) {
            out.println("gui textures: " + Output.counted(Output.blits));
        }
        if (Output.fills > 0) {
            out.println("gui fills: " + Output.fills);
        }
        if (Output.fov != 70.0) {
            out.printf(Locale.ROOT, "fov: %.1f%n", Output.fov);
        }
        if (!Output.screens.isEmpty()) {
            out.println("screen opened: " + String.join(", ", Output.screens));
        }
        if (!Output.overlaysHidden.isEmpty()) {
            out.println("overlays hidden: " + Output.counted(Output.overlaysHidden));
        }
        if (player.m_21205_().isBarVisible()) {
            out.println("item bar: " + player.m_21205_() + " " + player.m_21205_().getBarWidth() + "/13");
        }
        List<String> effects = new ArrayList<>();
        for (MobEffectInstance effect : serverPlayer.getActiveEffects()) {
            effects.add(effect.toString());
        }
        Vec3 velocity = player.m_20184_();
        out.printf(Locale.ROOT, "player: pos (%.2f, %.2f, %.2f) vel (%.3f, %.3f, %.3f) health %.1f effects %s%n", player.m_20185_(),
                player.m_20186_(), player.m_20189_(), velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, serverPlayer.m_21223_(), effects);
        for (Entity entity : serverLevel.entities()) {
            if (entity instanceof LivingEntity living && !(entity instanceof Player)) {
                out.printf(Locale.ROOT, "entity: %s pos (%.2f, %.2f, %.2f) health %.1f%n", entity, entity.m_20185_(), entity.m_20186_(),
                        entity.m_20189_(), living.m_21223_());
            }
        }
        Output.clear();
    }

    public static void main(String[] args) throws IOException {
        ExampleHost host = start();
        System.out.println("fantasyweapons loaded: " + ForgeRegistries.ITEMS.entries().keySet().stream()
                .filter(id -> id.m_135827_().equals("fantasyweapons")).map(ResourceLocation::toString).toList());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("> " + line);
            boolean going;
            try {
                going = host.run(line);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("error: " + e.getMessage());
                continue;
            }
            if (!going) {
                break;
            }
            host.print(System.out);
        }
    }
}
