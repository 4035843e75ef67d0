/*
 * Keeps one record per entity of each Yukong sequence on the client and turns it into stride,
 * pose, HUD and velocity samples. Records come from local prediction (predictLocalStart,
 * predictExtra) and from server packets through accept. Every sample is worked out from a record's
 * start tick, the current level time and the partial tick, so the same record drives rendering for
 * any tracked entity and motion for the local player. Entries are dropped on ending packets, by
 * prune, or by clear.
 */
package com.example.mymod.yukong.client;

import com.example.mymod.networking.YukongStatePacket;
import com.example.mymod.yukong.YukongAttunements;
import com.example.mymod.yukong.YukongDirectionPolicy;
import com.example.mymod.yukong.YukongExtraInputPolicy;
import com.example.mymod.yukong.YukongMotionProfile;
import com.example.mymod.yukong.YukongPoseProfile;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Shared client-side prediction and tick-accurate interpolation for Yukong's staggered departure. */
public final class ClientYukongState {
    /**
     * A stride number and the tick offset within that stride.
     */
    private record Stride(int index, float tick) {}
    private static final class State {
        /**
         * started is the level tick the phase began; mask picks the attunement values such as
         * stride duration; step is the first stride index this state covers; remaining counts the
         * extra steps left.
         */
        final YukongStatePacket.Phase phase; final long started; final int duration; final int mask; final int step; final int remaining;
        /**
         * Mutable per-tick data: yaw is captured again whenever a new stride begins, lockedStep is
         * the last stride whose yaw was captured, and extraQueued allows one stride past the
         * normal limit.
         */
        float yaw; int lockedStep; boolean extraQueued;
        /**
         * A charging state starts with lockedStep -1 so that stride 0 captures a fresh yaw; other
         * phases treat their starting step as already captured.
         */
        State(YukongStatePacket.Phase phase, long started, int duration, float yaw, int mask, int step, int remaining) { this.phase=phase; this.started=started; this.duration=duration; this.yaw=yaw; this.mask=mask; this.step=step; this.remaining=remaining; this.lockedStep=phase==YukongStatePacket.Phase.CHARGING?-1:step; }
    }
    public record PoseSample(YukongPoseProfile.Phase phase, int stepIndex, float progress, float lockedYaw) {}
    public enum HudPhase { CHARGE, STRIDE, RECOVERY }
    public record HudSample(HudPhase phase, int stepIndex, float progress) {}
    /**
     * Keyed by entity id, so each entity has at most one sequence.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();
    private ClientYukongState() {}
    /**
     * The predicted charge begins at the current level tick with stride 0 and no extras, and it
     * replaces any existing local entry.
     */
    public static void predictLocalStart() { var mc=Minecraft.m_91087_(); if(mc.f_91074_==null||mc.f_91073_==null)return; int mask=YukongAttunements.mask(mc.f_91074_); STATES.put(mc.f_91074_.m_19879_(),new State(YukongStatePacket.Phase.CHARGING,mc.f_91073_.m_46467_(),YukongAttunements.chargeTicks(mask),mc.f_91074_.m_146908_(),mask,0,0)); YukongSoundController.playPredictedCharge(); }
    /**
     * During a stride, YukongExtraInputPolicy decides whether one more stride may be queued, with
     * the extra budget cut by strides beyond index 2. Otherwise, once airborne with extras left
     * and nothing active, an EXTRA_STEP starts one stride past the last and uses up one extra.
     */
    public static boolean predictExtra() { var mc=Minecraft.m_91087_(); State s=local(); if(s==null||mc.f_91074_==null||mc.f_91073_==null)return false; int mask=YukongAttunements.mask(mc.f_91074_); Stride cur=stride(s,age(s,0)); if(cur!=null){ if(!YukongExtraInputPolicy.canQueue(cur.index,(int)cur.tick,YukongAttunements.duration(s.mask),YukongAttunements.extras(mask)-Math.max(0,cur.index-2),s.extraQueued))return false; s.extraQueued=true; return true; } if(localExtras()<=0||isLocalSequenceActive())return false; STATES.put(mc.f_91074_.m_19879_(),new State(YukongStatePacket.Phase.EXTRA_STEP,mc.f_91073_.m_46467_(),YukongAttunements.duration(mask),mc.f_91074_.m_146908_(),mask,s.step+1,localExtras()-1)); return true; }
    /**
     * The renderer and sound see every packet before the map changes. REJECTED keeps an AIRBORNE
     * entry so its extras stay usable. Other phases replace the entry and carry over a queued
     * extra only when step and phase match, so a resent packet for the same stride keeps the
     * queued press.
     */
    public static void accept(YukongStatePacket p) { YukongVisualRenderer.onState(p); YukongSoundController.onState(p); switch(p.phase()){case CANCELLED,COLLISION_STOP,SEQUENCE_COMPLETE,READY->STATES.remove(p.entityId());case REJECTED-> { State old=STATES.get(p.entityId()); if(old!=null&&old.phase!=YukongStatePacket.Phase.AIRBORNE)STATES.remove(p.entityId()); } default->{ State old=STATES.get(p.entityId()); State s=new State(p.phase(),p.stateStartedAt()-p.elapsedTicks(),p.durationTicks(),p.lockedYaw(),p.attunementMask(),p.stepIndex(),p.extraRemaining()); if(old!=null&&old.extraQueued&&p.stepIndex()==old.step&&p.phase()==old.phase)s.extraQueued=true; STATES.put(p.entityId(),s);} } }
    /**
     * Non-airborne entries older than 100 ticks are removed; airborne ones stay until their entity
     * is gone or a packet ends them.
     */
    public static void prune() { var level=Minecraft.m_91087_().f_91073_; if(level==null){clear();return;} STATES.entrySet().removeIf(e->level.m_6815_(e.getKey())==null||(e.getValue().phase!=YukongStatePacket.Phase.AIRBORNE&&level.m_46467_()-e.getValue().started>100)); }
    private static State local() { var p=Minecraft.m_91087_().f_91074_; return p==null?null:STATES.get(p.m_19879_()); }
    /**
     * The partial tick pt smooths sampling between ticks, and the age never goes below zero.
     */
    private static float age(State s, float pt) { var level=Minecraft.m_91087_().f_91073_; return level==null?0:Math.max(0,level.m_46467_()-s.started+pt); }
    public static boolean isLocalCharging() { State s=local(); return s!=null&&s.phase==YukongStatePacket.Phase.CHARGING&&age(s,0)<s.duration; }
    public static int localChargeElapsedTicks() { return isLocalCharging()?(int)age(local(),0):-1; }
    public static boolean isLocalSequenceActive() { State s=local(); return s!=null&&(isLocalCharging()||stride(s,age(s,0))!=null); }
    public static int localExtras() { State s=local(); return s!=null&&s.phase==YukongStatePacket.Phase.AIRBORNE?s.remaining:0; }
    /**
     * Side effect: the first call in a new stride stores the player's current facing in s.yaw, so
     * each stride keeps a single direction.
     */
    public static Vec3 localSequenceVelocity() { State s=local(); if(s==null)return null; Stride stride=stride(s,age(s,0)); if(stride==null)return null; LocalPlayer player=Minecraft.m_91087_().f_91074_; if(stride.index>s.lockedStep&&player!=null){ s.yaw=YukongDirectionPolicy.capture(player.m_146908_()); s.lockedStep=stride.index; } return YukongMotionProfile.stepVelocity(stride.index,(int)stride.tick,s.yaw,s.mask); }
    /**
     * Charging time is taken off first. Example with charge 10, stride duration 5 and step 0: age
     * 23 gives 13, so index 2 and tick 3, which is under the limit 3. Age 25 gives index 3, which
     * is null unless an extra is queued, since that raises the limit to 4.
     */
    private static Stride stride(State s, float age) { if(s.phase==YukongStatePacket.Phase.AIRBORNE||s.phase==YukongStatePacket.Phase.RECOVERY)return null; if(s.phase==YukongStatePacket.Phase.CHARGING)age-=s.duration; if(age<0)return null; int duration=YukongAttunements.duration(s.mask); int index=s.step+(int)(age/duration); int limit=(s.phase==YukongStatePacket.Phase.EXTRA_STEP?s.step+1:3)+(s.extraQueued?1:0); return index<limit?new Stride(index,age%duration):null; }
    /**
     * Clamped to 0..1 of the state's own duration.
     */
    public static float progress(int id, float pt) { var s=STATES.get(id); return s==null?0:Mth.m_14036_(age(s,pt)/s.duration,0F,1F); }
    /**
     * Strides past index 2 alternate pose index 1 and 0 (3 gives 1, 4 gives 0). An airborne state
     * shows an 8-tick recovery with index 2.
     */
    public static PoseSample pose(int id, float pt) { var s=STATES.get(id); if(s==null)return null; float age=age(s,pt); if(s.phase==YukongStatePacket.Phase.CHARGING&&age<s.duration)return new PoseSample(YukongPoseProfile.Phase.CHARGE,0,age/s.duration,s.yaw); Stride stride=stride(s,age); if(stride!=null)return new PoseSample(YukongPoseProfile.Phase.STEP,stride.index<3?stride.index:stride.index%2,stride.tick/YukongAttunements.duration(s.mask),s.yaw); if(s.phase==YukongStatePacket.Phase.AIRBORNE&&age<8)return new PoseSample(YukongPoseProfile.Phase.RECOVERY,2,age/8,s.yaw); return null; }
    public static HudSample localHudSample(float pt) { LocalPlayer p=Minecraft.m_91087_().f_91074_; PoseSample sample=p==null?null:pose(p.m_19879_(),pt); if(sample==null)return null; HudPhase phase=switch(sample.phase){case CHARGE->HudPhase.CHARGE;case STEP->HudPhase.STRIDE;case RECOVERY->HudPhase.RECOVERY;}; return new HudSample(phase,sample.stepIndex,sample.progress); }
    /**
     * Also clears the renderer's transient state.
     */
    public static void clear(){ STATES.clear(); YukongVisualRenderer.clearTransientState(); }
}
