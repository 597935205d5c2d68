/*
 * Runs one of several boss fights chosen by the integer type (0, 4, 5, 6 or 7), each as a timed
 * state machine that update steps once per frame. The constructor lays out each type's body, part
 * rectangles, health and score. draw and drawOverlay render the current pose, collide hurts the
 * player on contact, and damage applies player hits and ends the fight. All types share state and
 * stateTime: 0 starts, 2 pauses and picks an attack, 7 runs the attack chosen through the body
 * animation, and 9 loops the defeat explosions. Every transition resets stateTime, because waits
 * are measured from it.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class BossBattle implements GameObject
{

    /**
     * Time, in GameUtil.getTime(1) units, that a hit flash stays on before expireFlash turns it
     * off and reports it once.
     */
    public  static int flashDuration = 100;

    protected  Player player;
    protected  Body body;
    /**
     * Picks the branch in every switch; only 0, 4, 5, 6 and 7 get a body and parts set up in the
     * constructor.
     */
    protected  int type;
    /**
     * Score added once to the saved stats when damage drops the main health below 1.
     */
    int points;
    /**
     * Set only by markDone and read back by isDone; nothing in update or draw reads it.
     */
    protected  boolean done;
    /**
     * While true, getPartBox returns an empty rectangle so no part can be hit; type 4 starts
     * hidden and clears it once its helpers have spawned.
     */
    protected  boolean hidden;
    /**
     * Becomes true together with physics.endStage when the boss is beaten; isExiting exposes it.
     */
    protected  boolean exiting;
    /**
     * Shared step code: 0 start, 1 entry move, 2 pause and choose, 3 reposition (type 6), 7
     * attack, 8 second hand firing (type 4), 9 defeated.
     */
    protected byte state;
    /**
     * Start time of the current step; update derives elapsed from it, so each transition that
     * resets it restarts that step's waits.
     */
    protected long stateTime;

    /**
     * Only its parity is used, so each wobble step alternates between +swing and -swing.
     */
    protected int counter;
    /**
     * Sideways wobble step for type 4, tileSize / 10 pixels, e.g. 1 on 16-pixel tiles.
     */
    protected int swing;
    /**
     * Vertical step per update for type 4, tileSize / 4 pixels, e.g. 4 on 16-pixel tiles: it rises
     * by this in state 1 and sinks by it in state 9.
     */
    protected int bob;

    /**
     * Type 4 hand rectangles in map coordinates; damage replaces a destroyed hand with a zero
     * rectangle at the origin, which getPartBox then hands out as a part with no area.
     */
    Rect hand;
    Rect otherHand;
    /**
     * For types 0 and 5 these rectangles are offsets from body.bounds and are added to it when
     * drawn or tested; for type 7 they hold map coordinates and are used as they stand.
     */
    protected Rect frontHitbox;
    protected Rect crossHitbox;
    protected Rect leftPod;
    protected Rect rightPod;
    /**
     * Type 4 wave number: 1 uses one hand, 2 uses both hands and more helpers.
     */
    protected int round;
    /**
     * Type 4 clock for the 3500 aiming interval and the 1000 delay before a hand fires.
     */
    protected long lastActionTime;

    /**
     * Type 0 snaps the body to this x when it comes within half a tile during animation 3; type 6
     * slides to it in state 3.
     */
    protected int targetX;
    /**
     * Type 5 y that the body's vertical center moves to before the pod strike, taken from the
     * player's position a quarter of their height below their top.
     */
    protected int lockY;

    /**
     * Cached from physics in the constructor; every pixel size and position below scales with
     * tileSize.
     */
    protected int tileSize;
    protected int widthTiles;
    protected int heightTiles;
    /**
     * Type 5 alternates 0 and 1 between the top and bottom edge; type 6 uses -1, 0 and 1 for its
     * slide target; type 7 holds a random 0 or 1 side.
     */
    protected int direction;
    /**
     * Marks that the current attack has done its one-time action (fired, dropped, or finished its
     * start delay), so later frames of the same step skip it.
     */
    protected boolean active;

    /**
     * Step counter inside an attack: stop index for the type 0 sweep, spark count for its fan,
     * shot count for type 5, move cycles for type 6, angle for the type 7 dive.
     */
    protected int phase;
    /**
     * Type 0 marks that the slam has landed; types 5 and 7 use 1 to make the next state 2 choose
     * the alternate attack after the boss was hit.
     */
    protected int subPhase;

    /**
     * Sub-step per arm: one entry for type 5, two (left, right) for type 7; the numeric codes are
     * the same as the case labels in update.
     */
    protected byte[] armStates;
    /**
     * Type 7 chains of segment projectiles, one per side, with the head at index 0 and new
     * segments added at the end near the pod.
     */
    protected Vector[] shotQueues;
    /**
     * Type 7 hit points of each arm's head; hp[0] also counts hits during the dive attack.
     */
    protected int[] hp;
    /**
     * Per-arm hit flash for type 7, read by expireFlash through slots 2 and 3.
     */
    protected boolean[] hitFlags;
    protected long[] hitTimes;
    /**
     * Type 7 segment speed, tileSize / 2 pixels per update.
     */
    protected int speed;
    /**
     * Type 0 rolling shot; the next attack waits until it reports finished.
     */
    protected Projectile lastShot;
    /**
     * Type 7 platforms that take the last two slots of physics.platforms while an arm is
     * destroyed, index 0 under the left pod and 1 under the right.
     */
    protected Pad[] pads;
    /**
     * Flipped on every draw of a destroyed type 7 arm, so the marker under the pod shows on
     * alternate frames.
     */
    protected boolean[] blink;

    /**
     * Main health (healthA) and, for type 4, the second hand's health (healthB); damage ends the
     * fight below 1.
     */
    protected int healthA;
    protected int healthB;
    /**
     * Start time of the current hit flash for each health bar, set only when no flash is already
     * running.
     */
    protected long hitTimeA;
    protected long hitTimeB;
    /**
     * True while the hit flash for the matching health bar runs; cleared by expireFlash or by the
     * type 7 dive ending.
     */
    protected boolean flashA;
    protected boolean flashB;
    /**
     * Type 0 marks a pod raised for the slam and not yet dropped; the 1000 step uses it to drop
     * the pod if the 300 step never ran.
     */
    protected boolean dropping;
    /**
     * Once set by clear, draw and drawOverlay return without drawing; update is not affected.
     */
    protected boolean cleared;
    protected boolean podsDrawnLater;
    /**
     * Type 0 x targets for the body center during the slam sweep, one per phase 0 to 5.
     */
    protected int[] stops;

    protected Collisions physics;
    /**
     * Loaded with a per-type id and passed to the Body, which draws and animates through it.
     */
    protected EffectList effects;

    /**
     * Gives access to the session save (difficulty, stats, data written on the type 7 defeat) and
     * to deathTime.
     */
    protected World game;

    // Returns true once when the hit flash of the given slot has run out.
    private boolean expireFlash(int slot)
    {
        // Slot 0 is flashA, 1 is flashB, 2 and 3 the two type 7 arm flags. Callers draw a part
        // only while this returns false, so the part vanishes for the single frame on which its
        // flash expires: with flashDuration 100 and a hit at 1000, calls at 1050 return false, a
        // call at 1101 clears the flag and returns true, and later calls return false again.
        long now = GameUtil.getTime(1);
        if(slot == 0 && flashA && now - hitTimeA > flashDuration)
        {
            flashA = false;
            return true;
        }
        if(slot == 1 && flashB && now - hitTimeB > flashDuration)
        {
            flashB = false;
            return true;
        }
        if(slot == 2 && hitFlags[0] && now - hitTimes[0] > flashDuration)
        {
            hitFlags[0] = false;
            return true;
        }
        if(slot == 3 && hitFlags[1] && now - hitTimes[1] > flashDuration)
        {
            hitFlags[1] = false;
            return true;
        }
        return false;
    }

    /**
     * Side 0 hits healthA and any other side hits healthB; a new hit during a running flash lowers
     * health but keeps the first hit time, so the flash is not extended.
     */
    private void applyDamage(int amount, int side)
    {
        long now = GameUtil.getTime(1);
        if(side == 0)
        {
            if(!flashA)
            {
                flashA = true;
                hitTimeA = now;
            }
            healthA -= amount;
        } else
        {
            if(!flashB)
            {
                flashB = true;
                hitTimeB = now;
            }
            healthB -= amount;
        }
    }

    /**
     * Builds the boss for the given type from the physics tile metrics and the viewport, then
     * doubles healthA on difficulty 1; types other than 0, 4, 5, 6 and 7 leave body null.
     */
    public BossBattle(int type, Player player, Collisions collisions, World game, Rect viewport)
    {
        this.type = type;
        this.player = player;
        physics = collisions;
        this.game = game;
        cleared = false;
        done = false;
        podsDrawnLater = false;
        exiting = false;
        dropping = false;
        body = null;
        state = 0;
        // Starting the clock here makes the first state waits count from construction.
        stateTime = GameUtil.getTime(1);
        hitTimeA = 0L;
        hitTimeB = 0L;
        // For type 5 the first state 2 turns -1 into (−1 + 1) % 2 = 0.
        direction = -1;
        tileSize = physics.getTileSize();
        widthTiles = physics.getWidthTiles();
        heightTiles = physics.getHeightTiles();
        counter = 0;
        // With 16-pixel tiles this gives swing 1 and bob 4; with 8-pixel tiles swing 0, so the
        // wobble stops and only the vertical step remains.
        swing = tileSize / 10;
        bob = tileSize / 4;
        hidden = false;
        lastActionTime = 0L;
        // Type 4 starts with one hand; damage moves it to round 2.
        round = 1;
        effects = new EffectList();
        // Column count used only by type 5 to place its body, chosen by whether the screen is 176
        // pixels wide.
        int spanCols = (GameUtil.getScreenWidth() == 176) ? 30 : 19;
        switch(type)
        {
        // Centers the body horizontally on the map and places it just above the viewport top by
        // its sprite height plus three eighths of a tile.
        case 0:
            effects.load(62);
            body = new Body(effects);
            body.setPosition((widthTiles * tileSize) / 2 - GameUtil.getSprite(46).getWidth() / 2, viewport.y - (GameUtil.getSprite(46).getHeight() + (tileSize * 3) / 8));
            body.flipped = true;
            body.enabled = true;
            if(GameCanvas.cheatEnabled)
                healthA = 3;
            else
                healthA = 150;
            points = 15000;
            // The front part is centered within the body sprite's width, with its bottom three
            // tiles below the body top.
            frontHitbox = new Rect((GameUtil.getSprite(46).getWidth() - GameUtil.getSprite(47).getWidth()) / 2, tileSize * 3 - GameUtil.getSprite(47).getHeight(), GameUtil.getSprite(47).getWidth(), GameUtil.getSprite(47).getHeight());
            crossHitbox = new Rect((GameUtil.getSprite(46).getWidth() - GameUtil.getSprite(48).getWidth()) / 2, (tileSize * 3) / 2, GameUtil.getSprite(48).getWidth(), GameUtil.getSprite(48).getHeight());
            // Each pod is centered on one side edge of the body sprite: the left at x 0, the right
            // at the sprite width.
            leftPod = new Rect(-GameUtil.getSprite(49).getWidth() / 2, tileSize * 2, GameUtil.getSprite(49).getWidth(), GameUtil.getSprite(49).getHeight());
            rightPod = new Rect(GameUtil.getSprite(46).getWidth() - GameUtil.getSprite(49).getWidth() / 2, tileSize * 2, GameUtil.getSprite(49).getWidth(), GameUtil.getSprite(49).getHeight());
            stops = new int[6];
            // Fractions 4/5, 3/10, 7/10, 2/5, 3/5, 1/2 of the map width: a 320-pixel map gives
            // 256, 96, 224, 128, 192, 160, so the sweep zigzags right, left, right and closes in
            // on the center.
            stops[0] = (widthTiles * tileSize * 4) / 5;
            stops[1] = (widthTiles * tileSize * 3) / 10;
            stops[2] = (widthTiles * tileSize * 7) / 10;
            stops[3] = (widthTiles * tileSize * 2) / 5;
            stops[4] = (widthTiles * tileSize * 3) / 5;
            stops[5] = (widthTiles * tileSize) / 2;
            podsDrawnLater = false;
            break;

        // Hands stay zero rectangles until update state 0 places them next to the body.
        case 4:
            hand = new Rect(0, 0, 0, 0);
            otherHand = new Rect(0, 0, 0, 0);
            effects.load(63);
            physics.lockScroll();
            body = new Body(effects);
            // The body starts at the map's bottom edge, so state 1 raises it into view.
            body.setPosition(viewport.x + (tileSize * 5) / 2, heightTiles * tileSize);
            body.bounds.width = GameUtil.getSprite(242).getWidth();
            body.bounds.height = GameUtil.getSprite(242).getHeight();
            body.flipped = false;
            body.enabled = true;
            hidden = true;
            if(GameCanvas.cheatEnabled)
            {
                healthA = 3;
                healthB = 3;
            } else
            {
                healthA = 50;
                healthB = 50;
            }
            points = 10000;
            break;

        // The body starts above the map top by its own sprite height plus the pod sprite's height,
        // and state 1 lowers it.
        case 5:
            effects.load(65);
            body = new Body(effects);
            body.setPosition((tileSize * spanCols) / 2 - GameUtil.getSprite(53).getWidth(), -GameUtil.getSprite(53).getHeight() - GameUtil.getSprite(56).getHeight());
            body.flipped = true;
            body.enabled = true;
            if(GameCanvas.cheatEnabled)
                healthA = 3;
            else
                healthA = 150;
            points = 15000;
            frontHitbox = new Rect((tileSize * 3) / 2, -tileSize, GameUtil.getSprite(54).getWidth(), GameUtil.getSprite(54).getHeight());
            crossHitbox = new Rect(tileSize / 8, (tileSize * 7) / 2 + 1, GameUtil.getSprite(55).getWidth(), GameUtil.getSprite(55).getHeight());
            leftPod = new Rect((tileSize * 7) / 2, tileSize * 8, GameUtil.getSprite(56).getWidth(), GameUtil.getSprite(56).getHeight());
            rightPod = new Rect((tileSize * 13) / 8, (tileSize * 31) / 8, GameUtil.getSprite(57).getWidth(), GameUtil.getSprite(57).getHeight());
            // A single sub-step drives both the edge attack and the pod strike.
            armStates = new byte[1];
            break;

        // The body starts with its bottom on tile row 19 at tile column 36, and state 1 slides it
        // left.
        case 6:
            effects.load(64);
            body = new Body(effects);
            body.setPosition(36 * tileSize, 19 * tileSize - GameUtil.getSprite(52).getHeight());
            body.enabled = true;
            body.flipped = false;
            podsDrawnLater = false;
            // Only the width and height of this rectangle are used: getPartBox anchors a
            // three-by-two-tile block to the body's right edge.
            frontHitbox = new Rect(body.bounds.width - tileSize * 3, 0, tileSize * 3, tileSize * 2);
            if(GameCanvas.cheatEnabled)
                healthA = 3;
            else
                healthA = 120;
            points = 15000;
            break;

        // Centers the body horizontally at 3.5 tiles down; the parts below are placed in map
        // coordinates with each pod half a tile in from a side wall.
        case 7:
            effects.load(66);
            body = new Body(effects);
            body.setPosition((widthTiles * tileSize - GameUtil.getSprite(58).getWidth()) / 2, (tileSize * 7) / 2);
            body.flipped = true;
            body.enabled = true;
            if(GameCanvas.cheatEnabled)
                healthA = 0;
            else
                healthA = 135;
            points = 10000;
            frontHitbox = new Rect((widthTiles * tileSize - GameUtil.getSprite(59).getWidth()) / 2, tileSize * 8, GameUtil.getSprite(59).getWidth(), GameUtil.getSprite(59).getHeight());
            crossHitbox = new Rect((widthTiles * tileSize) / 2 - tileSize * 2, tileSize * 8, tileSize * 4, (GameUtil.getSprite(59).getHeight() * 3) / 4);
            leftPod = new Rect(tileSize / 2, (tileSize * 7) / 2, GameUtil.getSprite(61).getWidth(), GameUtil.getSprite(61).getHeight());
            rightPod = new Rect(widthTiles * tileSize - tileSize / 2 - GameUtil.getSprite(61).getWidth(), (tileSize * 7) / 2, GameUtil.getSprite(61).getWidth(), GameUtil.getSprite(61).getHeight());
            shotQueues = new Vector[2];
            shotQueues[0] = new Vector(20);
            shotQueues[1] = new Vector(20);
            armStates = new byte[2];
            armStates[0] = 0;
            armStates[1] = 0;
            // Each pad is half its pod's width, a quarter of that width in, and overlaps the pod
            // bottom by a quarter tile: with a pod at x 8, y 56, 32 wide and 48 high on 16-pixel
            // tiles, the pad is at x 16, y 100, 16 wide and 16 high.
            pads = new Pad[2];
            pads[0] = new Pad();
            pads[0].bounds = new Rect();
            pads[0].bounds.x = leftPod.x + leftPod.width / 4;
            pads[0].bounds.y = (leftPod.y + leftPod.height) - tileSize / 4;
            pads[0].bounds.width = leftPod.width / 2;
            pads[0].bounds.height = tileSize;
            pads[1] = new Pad();
            pads[1].bounds = new Rect();
            pads[1].bounds.x = rightPod.x + rightPod.width / 4;
            pads[1].bounds.y = (rightPod.y + rightPod.height) - tileSize / 4;
            pads[1].bounds.width = rightPod.width / 2;
            pads[1].bounds.height = tileSize;
            // Arm hit points start at zero, and state 2 raises any arm at or below zero to 40
            // before an attack.
            hp = new int[2];
            speed = tileSize / 2;
            hitFlags = new boolean[2];
            hitTimes = new long[2];
            blink = new boolean[2];
            blink[0] = true;
            blink[1] = true;
            break;

        default:
            break;
        }
        // Difficulty 1 doubles only healthA, e.g. type 0 from 150 to 300; healthB for type 4 keeps
        // its value.
        SaveGameData save = game.session.saveData;
        if(save.difficulty == 1)
            healthA *= 2;
    }

    /**
     * Gives the area where a player shot can hit part index; the numbers in the type 0, 5 and 6
     * cases are built fresh from body.bounds, while the hands, crossHitbox and body.bounds are
     * returned as the stored objects themselves.
     */
    public final Rect getPartBox(int index)
    {
        // While hidden, every index gets a zero-size rectangle that nothing can overlap.
        if(hidden)
            return new Rect(0, 0, 0, 0);

        switch(type)
        {
        case 0:
            // Only index 0 can be hit: the middle half of the front part, e.g. front offset 10 and
            // width 20 give x body.x + 15 and width 10.
            if(index == 0)
            {
                return new Rect(
                    body.bounds.x + frontHitbox.x + frontHitbox.width / 4,
                    body.bounds.y + frontHitbox.y,
                    frontHitbox.width / 2,
                    frontHitbox.height
                    );
            }
            return new Rect(0, 0, 0, 0);
        // Index 0 is the first hand and every other index the second; destroyed hands come back as
        // zero rectangles.
        case 4:
            if(index == 0)
                return hand;
            return otherHand;
        case 5:
            switch(index)
            {
            case 0:
                // When the body is not in animation 2 or 3 and the player is wholly below its
                // hitbox, only its upper right quarter-block (right half, top three quarters) is
                // hittable.
                if(body.getAnimation() != 2 && body.getAnimation() != 3 && player.getBounds().y > body.getHitbox().y + body.getHitbox().height)
                {
                    return new Rect(body.bounds.x + body.bounds.width / 2, body.bounds.y, body.bounds.width / 2, (body.bounds.height * 3) / 4);
                }
                return body.getHitbox();
            case 1:
                return crossHitbox;
            default:
                return body.getHitbox();
            }
        case 6:
            // A block as wide and tall as frontHitbox, flush with the body's right edge.
            if(index == 0)
            {
                return new Rect(
                    body.bounds.x + body.bounds.width - frontHitbox.width,
                    body.bounds.y,
                    frontHitbox.width,
                    frontHitbox.height
                    );
            }
            return body.getHitbox();
        case 7:
            switch(index)
            {
            case 0:
                // Outside the dive animations a player wholly below the body gets an empty box, so
                // the core can be shot only from level or above.
                if(body.getAnimation() != 2 && body.getAnimation() != 3 && player.rect.y > body.bounds.y + body.bounds.height)
                    return new Rect(0, 0, 0, 0);
                return body.bounds;
            case 1:
                return crossHitbox;
            default:
                return body.bounds;
            }
        default:
            return body.bounds;
        }
    }

    /**
     * Stops all drawing; update keeps running.
     */
    public final void clear()
    {
        cleared = true;
    }

    /**
     * Builds one of six projectile kinds centered on (x, y) by subtracting half its sprite's size
     * and adds it to physics.objects; an unknown kind adds nothing.
     */
    private void spawnBullet(byte kind, int x, int y, int vx, int vy)
    {
        Projectile shot = null;
        switch(kind)
        {
        case 0:
            shot = new Projectile(x - GameUtil.getSprite(76).getWidth() / 2, y - GameUtil.getSprite(76).getHeight() / 2, 20, true, vx, vy, true, false, body.flipped, 3500, false, 0, 76, (byte)0, false, 12, physics.objects, 0, false, false);
            break;

        case 1:
            shot = new Projectile(x - GameUtil.getSprite(77).getWidth() / 2, y - GameUtil.getSprite(77).getHeight() / 2, 20, true, vx, vy, false, false, body.flipped, 3500, false, 0, 77, (byte)0, false, 12, physics.objects, 0, false, false);
            break;

        case 2:
            shot = new Projectile(x - GameUtil.getSprite(78).getWidth() / 2, y - GameUtil.getSprite(78).getHeight() / 2, 250, true, vx, vy, true, false, body.flipped, 5000, false, 0, 78, (byte)0, false, 12, physics.objects, 0, false, false);
            break;

        case 3:
            shot = new Projectile(x - GameUtil.getSprite(44).getWidth() / 2, y - GameUtil.getSprite(44).getHeight() / 2, 50, false, vx, vy, true, false, true, 5000, false, 0, 44, (byte)12, true, 20, physics.objects, 0, false, false);
            break;

        case 4:
            shot = new Projectile(x - GameUtil.getSprite(247).getWidth() / 2, y - GameUtil.getSprite(247).getHeight() / 2, 20, true, vx, vy, false, false, body.flipped, 3500, false, 0, 247, (byte)0, false, 12, physics.objects, 0, false, false);
            break;

        case 5:
            // Kind 5 ignores vx and vy: it is placed to the left of x by its sprite width plus 2.5
            // tiles, a quarter tile lower than centered.
            shot = new Projectile(x - GameUtil.getSprite(249).getWidth() - (tileSize * 5) / 2, y - GameUtil.getSprite(249).getHeight() / 2 + tileSize / 4, 20, true, 0, 0, true, false, body.flipped, 1200, false, 0, 249, (byte)0, false, 12, physics.objects, 0, false, false);
            break;

        default:
            break;
        }
        if(shot != null)
            physics.objects.add(shot);
    }

    /**
     * Hurts the player when they touch a dangerous part of the boss; each branch returns or breaks
     * after the first hit, so one call hurts at most once.
     */
    public final void collide(Player player)
    {
        switch(type)
        {
        case 0:
            // During the slam (animation 2, active) only the pod on the current sweep side hurts:
            // even phases use the left pod and odd phases the right, matching update.
            if(body.getAnimation() == 2 && active)
            {
                Rect activeBox;
                if(phase % 2 == 0)
                    activeBox = new Rect(body.bounds.x + leftPod.x, body.bounds.y + leftPod.y, leftPod.width, leftPod.height);
                else
                    activeBox = new Rect(body.bounds.x + rightPod.x, body.bounds.y + rightPod.y, rightPod.width, rightPod.height);
                if(Collisions.intersects(activeBox, player.rect))
                {
                    player.hurt();
                    return;
                }
            }
            break;

        case 5:
            // Only during the pod strike (animation 2, sub-step 7) does a band of the right pod
            // hurt: it starts an eighth of the pod height down and is half as tall, e.g. 4 and 16
            // for a 32-pixel pod.
            if(body.getAnimation() == 2 && armStates[0] == 7)
            {
                Rect podHit = new Rect(body.bounds.x + rightPod.x, body.bounds.y + rightPod.y + rightPod.height / 8, rightPod.width, rightPod.height / 2);
                if(Collisions.intersects(podHit, player.rect))
                {
                    player.hurt();
                    return;
                }
            }
            break;

        case 6:
            // Touching the body or the body's attack box always hurts.
            if(Collisions.intersects(body.bounds, player.rect) || Collisions.intersects(body.getAttackBox(), player.rect))
            {
                player.hurt();
                return;
            }
            break;

        case 7:
            // The body hurts only during the dive animations 2 and 3.
            if(body.getAnimation() == 2 || body.getAnimation() == 3)
                if(Collisions.intersects(body.bounds, player.rect))
                    player.hurt();
            break;

        default:
            break;
        }
    }

    public final String toString()
    {
        return "(bossbattle, type " + type + ", state " + state + ", m_round " + round + ")";
    }

    /**
     * Advances the boss one frame; each type runs its own state switch and then, except type 4,
     * moves the body through physics and updates its animation.
     */
    public final void update()
    {
        // Measured once on entry, so a stateTime reset later in this call does not change elapsed
        // for the rest of this call; only the type 7 pad step zeroes it by hand.
        long elapsed = GameUtil.getTime(1) - stateTime;
        switch(type)
        {
        case 0:
            switch(state)
            {
            case 0:
                state = 2;
                break;

            // Starts an attack cycle: resets the sweep counters, sets a random sideways speed and
            // switches to animation 1 under state 7.
            case 2:
            {
                int side = GameUtil.random(0, 1);
                stateTime = GameUtil.getTime(1);
                active = false;
                phase = 0;
                subPhase = 0;
                state = 7;
                if(side == 0)
                    body.vx = -tileSize / 4;
                else
                    body.vx = tileSize / 4;
                body.setAnimation(1, stateTime);
                break;
            }

            // State 7 branches on the body animation: 1 is the rolling shot, 3 the spark fan at
            // the center, 2 the slam sweep, and 0 returns to state 2.
            case 7:
                if(body.getAnimation() == 1)
                {
                    if(!active)
                    {
                        // On 8-pixel tiles the body height is forced to a fixed value before the
                        // edge test below uses it.
                        if(tileSize == 8)
                            body.bounds.height = 72;
                        // Launch a rolling shot from the screen edge the tank has reached
                        if(body.vx < 0 && body.bounds.x < 0)
                        {
                            // A shot starts just inside the edge the body has passed and rolls
                            // back across the floor; the body stops and the shot is remembered so
                            // the next attack waits for it.
                            Projectile shot = new Projectile(1 - GameUtil.getSprite(50).getWidth(), body.bounds.y + body.bounds.height + (tileSize * 35) / 8 - GameUtil.getSprite(50).getHeight(), 100, false, tileSize / 3 + 1, 0, true, false, true, 99999, false, 0, 50, (byte)13, false, 5, physics.objects, 0, false, true);
                            physics.objects.add(shot);
                            lastShot = shot;
                            active = true;
                            body.vx = 0;
                            stateTime = GameUtil.getTime(1);
                            break;
                        }
                        if(body.vx > 0 && body.bounds.x + body.bounds.width >= widthTiles * tileSize)
                        {
                            Projectile shot = new Projectile(widthTiles * tileSize - 1, body.bounds.y + body.bounds.height + (tileSize * 69) / 16 - GameUtil.getSprite(50).getHeight(), 100, false, -tileSize / 3 - 1, 0, true, false, false, 99999, false, 0, 50, (byte)13, false, 5, physics.objects, 0, false, true);
                            physics.objects.add(shot);
                            lastShot = shot;
                            active = true;
                            body.vx = 0;
                            stateTime = GameUtil.getTime(1);
                        }
                        break;
                    }
                    // Holds the next choice until the rolling shot is finished.
                    if(lastShot != null && !lastShot.isFinished())
                        break;
                    stateTime = GameUtil.getTime(1);
                    // Values below 3 start the slam sweep (animation 2), anything else switches to
                    // animation 4.
                    int pick = GameUtil.random(0, 3);
                    active = false;
                    if(pick < 3)
                    {
                        body.setAnimation(2, stateTime);
                        break;
                    }
                    body.setAnimation(4, stateTime);
                    break;
                }
                if(body.getAnimation() == 3)
                {
                    // Snapping within half a tile lets the center test below match exactly: with a
                    // 320-pixel map, a 64-pixel body and targetX 128, a body at 125 snaps to 128,
                    // its center equals 160 and it stops, where half-tile steps of 8 could jump
                    // past the center.
                    if(Math.abs(body.bounds.x - targetX) < tileSize / 2)
                        body.bounds.x = targetX;
                    if(body.bounds.x + body.bounds.width / 2 < (widthTiles * tileSize) / 2)
                    {
                        body.vx = tileSize / 2;
                        break;
                    }
                    if(body.bounds.x + body.bounds.width / 2 > (widthTiles * tileSize) / 2)
                    {
                        body.vx = -tileSize / 2;
                        break;
                    }
                    body.vx = 0;
                    // Phase 0 lowers the cross part by one tile while the fan fires; it is raised
                    // again once phase reaches 10.
                    if(phase == 0)
                    {
                        crossHitbox.y += tileSize;
                        phase++;
                    }
                    if(phase < 10)
                    {
                        // Fan of spark balls, angle taken from the sine table
                        if(elapsed > 600L)
                        {
                            stateTime = GameUtil.getTime(1);
                            // Phases 1 to 9 give stages 1, 2, 3, 4, 5, 4, 3, 2, 1, so the fan
                            // sweeps out and back: stage 1 reads SINE[89] and SINE[44], stage 5
                            // reads SINE[192] and SINE[96], each scaled by half a tile over 256.
                            int stage = phase < 5 ? phase : 10 - phase;
                            int dx = GameObject.SINE[64 + (128 * stage) / 5];
                            int dy = GameObject.SINE[32 + (64 * stage) / 5];
                            Projectile spark = new Projectile((widthTiles * tileSize - GameUtil.getSprite(79).getWidth()) / 2, body.bounds.y + tileSize * 2, 100, false, (tileSize / 2 * dx) / 256, (tileSize / 2 * dy) / 256, true, false, true, 5000, false, 0, 79, (byte)0, false, 5, physics.objects, 0, false, true);
                            physics.objects.add(spark);
                            phase++;
                        }
                        break;
                    }
                    // After nine sparks, undoes the lowering from phase 0 and goes back to state 2
                    // with animation 1.
                    crossHitbox.y -= tileSize;
                    state = 2;
                    stateTime = GameUtil.getTime(1);
                    body.setAnimation(1, stateTime);
                    break;
                }
                // Slam sweep: for each phase 0 to 5 the body walks to stops[phase], raises a pod
                // two tiles, slams it down six after 300, and raises it four after 1000, so each
                // pod ends back at its resting offset.
                if(body.getAnimation() == 2)
                {
                    if(phase < 6)
                    {
                        // Even phases approach from the left and slam the left pod; odd phases
                        // below mirror this with the right pod.
                        if(phase % 2 == 0)
                        {
                            if(body.bounds.x + body.bounds.width / 2 < stops[phase])
                            {
                                body.vx = tileSize / 2;
                                break;
                            }
                            // First frame at the stop: lifts front, cross and pod two tiles as a
                            // wind-up and restarts the clock.
                            if(!active)
                            {
                                dropping = true;
                                body.vx = 0;
                                active = true;
                                frontHitbox.y -= tileSize * 2;
                                crossHitbox.y -= tileSize * 2;
                                leftPod.y -= tileSize * 2;
                                stateTime = GameUtil.getTime(1);
                                break;
                            }
                            // Ends this stop. If the 300 step never ran, it applies the drop first
                            // so the net offset stays zero: pod y 32 on 16-pixel tiles goes 0, 96,
                            // then back to 32.
                            if(elapsed > 1000L)
                            {
                                if(dropping)
                                {
                                    dropping = false;
                                    subPhase = 1;
                                    frontHitbox.y += tileSize * 2;
                                    crossHitbox.y += tileSize * 2;
                                    leftPod.y += tileSize * 6;
                                }
                                active = false;
                                leftPod.y -= tileSize * 4;
                                subPhase = 0;
                                phase++;
                                break;
                            }
                            // The slam: front and cross return to rest and the pod drops six
                            // tiles; subPhase 1 keeps this from repeating within the same stop.
                            if(elapsed > 300L && subPhase == 0)
                            {
                                dropping = false;
                                subPhase = 1;
                                frontHitbox.y += tileSize * 2;
                                crossHitbox.y += tileSize * 2;
                                leftPod.y += tileSize * 6;
                            }
                            break;
                        }
                        // Mirror of the even phase: the body moves left until its center is no
                        // longer right of the stop.
                        if(body.bounds.x + body.bounds.width / 2 > stops[phase])
                        {
                            body.vx = -tileSize / 2;
                            break;
                        }
                        if(!active)
                        {
                            dropping = true;
                            body.vx = 0;
                            active = true;
                            frontHitbox.y -= tileSize * 2;
                            crossHitbox.y -= tileSize * 2;
                            rightPod.y -= tileSize * 2;
                            stateTime = GameUtil.getTime(1);
                            break;
                        }
                        if(elapsed > 1000L)
                        {
                            if(dropping)
                            {
                                dropping = false;
                                subPhase = 1;
                                frontHitbox.y += tileSize * 2;
                                crossHitbox.y += tileSize * 2;
                                rightPod.y += tileSize * 6;
                            }
                            active = false;
                            rightPod.y -= tileSize * 4;
                            subPhase = 0;
                            phase++;
                            break;
                        }
                        if(elapsed > 300L && subPhase == 0)
                        {
                            dropping = false;
                            subPhase = 1;
                            frontHitbox.y += tileSize * 2;
                            crossHitbox.y += tileSize * 2;
                            rightPod.y += tileSize * 6;
                        }
                        break;
                    }
                    // After six stops, one pick in five returns to state 2 with animation 1;
                    // otherwise animation 4 starts with the map center as targetX.
                    if(phase == 6)
                    {
                        stateTime = GameUtil.getTime(1);
                        int pick = GameUtil.random(0, 4);
                        phase = 0;
                        if(pick < 1)
                        {
                            state = 2;
                            body.setAnimation(1, stateTime);
                            break;
                        }
                        body.setAnimation(4, stateTime);
                        targetX = (physics.getWidthTiles() * tileSize) / 2 - body.bounds.width / 2;
                    }
                    break;
                }
                // Animation 0 ends the attack and restarts the cycle through state 2.
                if(body.getAnimation() == 0)
                {
                    state = 2;
                    body.vx = 0;
                    stateTime = GameUtil.getTime(1);
                    body.setAnimation(1, stateTime);
                }
                break;

            // During the first 100 of every 400, an explosion goes off up to 70 pixels either side
            // of the body center and from 25 above to 74 below its top, the offsets cycling with
            // elapsed.
            case 9:
                // Defeated: keep emitting explosions
                if(elapsed % 400L < 100L)
                    physics.objects.getEffects().explode(body.bounds.x + body.bounds.width / 2 + (int)(elapsed % 140L) - 70, body.bounds.y + (int)(elapsed % 100L) - 25);
                body.vx = 0;
                break;

            default:
                if(body.getAnimation() == 0)
                {
                    state = 2;
                    body.vx = 0;
                    stateTime = GameUtil.getTime(1);
                    body.setAnimation(1, stateTime);
                }
                break;
            }
            // Type 0 moves and animates the body every frame, whatever state ran.
            physics.move(body, true, true, true);
            body.update();
            return;

        // Type 4 never calls physics.move or body.update; it moves the body only with setPosition.
        case 4:
            switch(state)
            {
            case 0:
                // Places the hands next to the body hitbox for the current round before the rise;
                // both rounds rebuild hand, and round 2 adds otherHand.
                if(round == 1)
                {
                    hand = new Rect(body.getHitbox().x + (tileSize * 3) / 4, body.getHitbox().y + tileSize * 4, GameUtil.getSprite(248).getWidth(), GameUtil.getSprite(248).getHeight());
                } else
                if(round == 2)
                {
                    // On 16-pixel tiles the second hand sits 21/4 tiles down (84 pixels);
                    // otherwise 9/2 tiles down.
                    if(tileSize == 16)
                        otherHand = new Rect(body.getHitbox().x + (tileSize * 7) / 4, body.getHitbox().y + (tileSize * 21) / 4, GameUtil.getSprite(244).getWidth(), GameUtil.getSprite(244).getHeight());
                    else
                        otherHand = new Rect(body.getHitbox().x + (tileSize * 7) / 4, body.getHitbox().y + (tileSize * 9) / 2, GameUtil.getSprite(244).getWidth(), GameUtil.getSprite(244).getHeight());
                    hand = new Rect(body.getHitbox().x + (tileSize * 3) / 4, body.getHitbox().y + (tileSize * 27) / 2, GameUtil.getSprite(248).getWidth(), GameUtil.getSprite(248).getHeight());
                }
                state = 1;
                break;

            // Rises until the hitbox top is above 10.5 tiles (round 1) or 20 tiles (round 2) from
            // the map bottom: on a 320-pixel map with 16-pixel tiles and bob 4, round 1 stops at y
            // 152, about 42 steps from the bottom.
            case 1:
                // Rise into place with a side-to-side wobble, then spawn the helpers
                if(round == 1 && body.getHitbox().y > heightTiles * tileSize - (tileSize * 21) / 2)
                {
                    // Alternating the sideways step each call keeps the net horizontal drift at
                    // most one swing.
                    int disp = counter++ % 2 == 0 ? swing : -swing;
                    body.setPosition(body.getHitbox().x + disp, body.getHitbox().y - bob);
                    hand.x += disp;
                    hand.y -= bob;
                } else
                if(round == 2 && body.getHitbox().y > heightTiles * tileSize - tileSize * 20)
                {
                    int disp = counter++ % 2 == 0 ? swing : -swing;
                    body.setPosition(body.getHitbox().x + disp, body.getHitbox().y - bob);
                    hand.x += disp;
                    hand.y -= bob;
                    otherHand.x += disp;
                    otherHand.y -= bob;
                } else
                if(round == 1)
                {
                    // The helpers spawn at the same offsets from the body and hand that draw uses
                    // for their preview during the rise, so they appear where they were shown.
                    physics.objects.spawn(17, body.getHitbox().x + (tileSize * 5) / 4, body.getHitbox().y - (tileSize * 9) / 4, physics.getArea(), (byte)1, (byte)0, true, false, true);
                    physics.objects.spawn(246, hand.x - (tileSize * 6) / 4, hand.y - (tileSize * 9) / 4, physics.getArea(), (byte)22, (byte)4, true, true, true);
                    physics.objects.spawn(245, hand.x + (tileSize * 4) / 4, hand.y - (tileSize * 10) / 4, physics.getArea(), (byte)22, (byte)4, true, true, true);
                    state = 2;
                    hidden = false;
                } else
                if(round == 2)
                {
                    physics.objects.spawn(17, body.getHitbox().x + (tileSize * 1) / 4, body.getHitbox().y - (tileSize * 6) / 4, physics.getArea(), (byte)1, (byte)0, true, false, true);
                    physics.objects.spawn(17, body.getHitbox().x + (tileSize * 5) / 4, body.getHitbox().y - (tileSize * 6) / 4, physics.getArea(), (byte)1, (byte)0, true, false, true);
                    physics.objects.spawn(17, body.getHitbox().x + (tileSize * 9) / 4, body.getHitbox().y - (tileSize * 6) / 4, physics.getArea(), (byte)1, (byte)0, true, false, true);
                    // The fourth helper is spawned only if its center stays left of the screen
                    // width.
                    if(body.getHitbox().x + (tileSize * 13) / 4 + GameUtil.getSprite(17).getWidth() / 2 < GameUtil.getScreenWidth())
                        physics.objects.spawn(17, body.getHitbox().x + (tileSize * 13) / 4, body.getHitbox().y - (tileSize * 6) / 4, physics.getArea(), (byte)1, (byte)0, true, false, true);
                    physics.objects.spawn(246, hand.x - (tileSize * 6) / 4, hand.y - (tileSize * 14) / 4, physics.getArea(), (byte)22, (byte)4, true, true, true);
                    physics.objects.spawn(245, hand.x + (tileSize * 4) / 4, hand.y - (tileSize * 23) / 8, physics.getArea(), (byte)22, (byte)4, true, true, true);
                    state = 2;
                    hidden = false;
                }
                // Updated on every rise step, so state 2's 3500 wait counts from the end of the
                // rise.
                lastActionTime = GameUtil.getTime(1);
                break;

            // Every 3500 checks which hand is level with the player and arms it.
            case 2:
                // Fire the hand whose height lines up with the player
                if(GameUtil.getTime(1) - lastActionTime > 3500L)
                {
                    int playerTop = player.rect.y;
                    int playerHeight = player.rect.height;
                    int handMidY = hand.y + hand.height / 2;
                    int otherHandMidY = otherHand.y + otherHand.height / 2;
                    // A hand is armed when the player's vertical span strictly contains the hand's
                    // middle: a player at y 100 and 30 high arms a hand whose middle is 115.
                    if(playerTop < handMidY && playerTop + playerHeight > handMidY)
                        state = 7;
                    // Checked after the first hand, so when both match in round 2 the second hand
                    // (state 8) wins.
                    if(round == 2 && playerTop < otherHandMidY && playerTop + playerHeight > otherHandMidY)
                        state = 8;
                    // The clock restarts even when no hand matched, so the next check is another
                    // 3500 away.
                    lastActionTime = GameUtil.getTime(1);
                }
                break;

            // An armed hand waits 1000, while draw shows its firing frame, then fires a kind 5
            // shot and returns to state 2.
            case 7:
            case 8:
                if(GameUtil.getTime(1) - lastActionTime < 1000L)
                    break;
                if(state == 7)
                    spawnBullet((byte)5, hand.x + tileSize * 3, hand.y + (tileSize * 5) / 4, 0, 0);
                else
                if(state == 8)
                    spawnBullet((byte)5, otherHand.x + (tileSize * 5) / 2, otherHand.y + tileSize / 2, 0, 0);
                state = 2;
                lastActionTime = GameUtil.getTime(1);
                break;

            // Defeated: sinks by bob with the wobble and sets off three random explosions inside
            // the body each frame.
            case 9:
            {
                int disp = counter++ % 2 == 0 ? swing : -swing;
                body.setPosition(body.getHitbox().x + disp, body.getHitbox().y + bob);
                for(int i = 0; i < 3; i++)
                {
                    int ex = GameUtil.random(body.bounds.x, body.bounds.x + body.bounds.width);
                    int ey = GameUtil.random(body.bounds.y, body.bounds.y + body.bounds.height);
                    physics.objects.getEffects().explode(ex, ey);
                }
                break;
            }

            default:
                break;
            }
            return;

        // Type 5: enters from the top, then alternates an edge attack (animation 1) and a lock-on
        // pod strike (animation 2), chosen through subPhase.
        case 5:
            switch(state)
            {
            case 0:
                stateTime = GameUtil.getTime(1);
                state = 1;
                break;

            // Descends at half a tile per frame until the body top reaches (screen height minus
            // body sprite height) / 2, which centers the sprite on screen.
            case 1:
                if(body.bounds.y < (GameUtil.getScreenHeight() - GameUtil.getSprite(53).getHeight()) / 2)
                {
                    body.vy = tileSize / 2;
                    break;
                }
                stateTime = GameUtil.getTime(1);
                state = 2;
                break;

            // After 1000, resets the attack counters and picks the next attack: subPhase 0 flips
            // direction and sets animation 1, subPhase 1 (set when the body was hit) records lockY
            // and sets animation 4.
            case 2:
                if(elapsed > 1000L)
                {
                    state = 7;
                    phase = 0;
                    active = false;
                    stateTime = GameUtil.getTime(1);
                    armStates[0] = 0;
                    if(subPhase == 0)
                    {
                        // direction goes -1, 0, 1, 0, 1…, alternating top and bottom.
                        direction = (direction + 1) % 2;
                        body.setAnimation(1, stateTime);
                        break;
                    }
                    if(subPhase == 1)
                    {
                        subPhase = 0;
                        lockY = player.rect.y + player.rect.height / 4;
                        body.setAnimation(4, stateTime);
                    }
                }
                break;

            case 7:
                if(body.getAnimation() == 1)
                {
                    // Direction 0 measures the body top against one tile below the map top;
                    // direction 1 measures the body bottom against four tiles above the map
                    // bottom. Positive means the body must move up.
                    int offset = direction == 0 ? body.bounds.y - tileSize : body.bounds.y + body.bounds.height - (heightTiles - 4) * tileSize;
                    switch(armStates[0])
                    {
                    // Sub-step 0 picks the travel direction: 3 moves up for offset ≥ 0, 1 moves
                    // down otherwise.
                    case 0:
                        if(offset >= 0)
                        {
                            armStates[0] = 3;
                            break;
                        }
                        if(offset < 0)
                            armStates[0] = 1;
                        break;

                    case 1:
                        body.vy = tileSize / 2;
                        if(Math.abs(offset) < tileSize)
                        {
                            // Within a tile the body snaps onto the line: with 16-pixel tiles and
                            // direction 0, a top at 24 gives offset 8 and the top is set to 16.
                            body.bounds.y -= offset;
                            body.vy = 0;
                            stateTime = GameUtil.getTime(1);
                            // A hit during the move switches straight to the lock-on strike;
                            // otherwise sub-step 7 fires from the edge.
                            if(subPhase == 1)
                            {
                                subPhase = 0;
                                lockY = player.rect.y + player.rect.height / 4;
                                body.setAnimation(4, stateTime);
                                armStates[0] = 0;
                            } else
                            {
                                armStates[0] = 7;
                            }
                        }
                        break;

                    case 3:
                        body.vy = -tileSize / 2;
                        if(Math.abs(offset) < tileSize)
                        {
                            body.bounds.y -= offset;
                            body.vy = 0;
                            stateTime = GameUtil.getTime(1);
                            if(subPhase == 1)
                            {
                                subPhase = 0;
                                lockY = player.rect.y + player.rect.height / 4;
                                body.setAnimation(4, stateTime);
                                armStates[0] = 0;
                            } else
                            {
                                armStates[0] = 7;
                            }
                        }
                        break;

                    case 7:
                        // Hold fire while the player cannot be hit
                        if(phase == 0 && (player.dead || player.isRecovering() || player.state == 8))
                        {
                            stateTime = GameUtil.getTime(1);
                            break;
                        }
                        // Fires two shots straight up from the cross part, 600 apart; draw extends
                        // the arm sprite in time with phase and stateTime.
                        if(phase < 2 && elapsed > 600L)
                        {
                            phase++;
                            Projectile shot = new Projectile(body.bounds.x + crossHitbox.x, body.bounds.y + crossHitbox.y - GameUtil.getSprite(80).getHeight() / 2, 100, false, 0, -tileSize, true, false, true, 5000, false, 0, 80, (byte)14, false, 5, physics.objects, 0, true, true);
                            physics.objects.add(shot);
                            stateTime = GameUtil.getTime(1);
                            break;
                        }
                        // 1200 after the second shot, returns to state 2 with animation 1.
                        if(phase >= 2 && elapsed > 1200L)
                        {
                            stateTime = GameUtil.getTime(1);
                            state = 2;
                            armStates[0] = 0;
                            body.setAnimation(1, stateTime);
                        }
                        break;

                    default:
                        break;
                    }
                    break;
                }
                // Pod strike: moves the body's vertical center onto lockY, flashes three sparks at
                // the right pod, thrusts the pod forward, then pulls it back.
                if(body.getAnimation() == 2)
                {
                    // Positive when the body center is below lockY, so sub-step 3 moves it up.
                    int offset = body.bounds.y + body.bounds.height / 2 - lockY;
                    switch(armStates[0])
                    {
                    case 0:
                        if(offset >= 0)
                        {
                            armStates[0] = 3;
                            break;
                        }
                        if(offset < 0)
                            armStates[0] = 1;
                        break;

                    case 1:
                        body.vy = tileSize / 2;
                        if(Math.abs(offset) < tileSize)
                        {
                            body.bounds.y -= offset;
                            body.vy = 0;
                            stateTime = GameUtil.getTime(1);
                            subPhase = 0;
                            armStates[0] = 6;
                        }
                        break;

                    case 3:
                        body.vy = -tileSize / 2;
                        if(Math.abs(offset) < tileSize)
                        {
                            body.bounds.y -= offset;
                            body.vy = 0;
                            stateTime = GameUtil.getTime(1);
                            subPhase = 0;
                            armStates[0] = 6;
                        }
                        break;

                    // Three sparks 200 apart, then sub-step 7 pushes the right pod a quarter tile
                    // forward; collide hurts the player only in this sub-step.
                    case 6:
                        if(elapsed > 200L)
                        {
                            if(phase < 3)
                            {
                                phase++;
                                physics.objects.getEffects().spark(body.bounds.x + rightPod.x, body.bounds.y + rightPod.y);
                            } else
                            {
                                armStates[0] = 7;
                                rightPod.x += tileSize / 4;
                            }
                            stateTime = GameUtil.getTime(1);
                        }
                        break;

                    // After 800 the pod moves back by the same quarter tile, keeping its offset
                    // unchanged across strikes.
                    case 7:
                        if(elapsed > 800L)
                        {
                            subPhase = 0;
                            stateTime = GameUtil.getTime(1);
                            state = 2;
                            armStates[0] = 0;
                            rightPod.x -= tileSize / 4;
                            body.setAnimation(1, stateTime);
                        }
                        break;

                    default:
                        break;
                    }
                }
                break;

            // Same explosion loop as type 0, centered on the body: up to 35 pixels sideways and 50
            // up or down.
            case 9:
                if(elapsed % 400L < 100L)
                    physics.objects.getEffects().explode(body.bounds.x + body.bounds.width / 2 + (int)(elapsed % 70L) - 35, body.bounds.y + body.bounds.height / 2 + (int)(elapsed % 100L) - 50);
                body.vy = 0;
                break;

            default:
                break;
            }
            physics.move(body, true, true, true);
            body.update();
            return;

        // Type 6: enters from the right, fires one of several shots every second, and every fourth
        // cycle slides to a new spot.
        case 6:
            switch(state)
            {
            case 0:
                stateTime = GameUtil.getTime(1);
                state = 1;
                break;

            // Slides left at a quarter tile per frame until at most three quarters of the body
            // width lies beyond the map's right edge.
            case 1:
                if(body.bounds.x + (body.bounds.width * 3) / 4 > widthTiles * tileSize)
                {
                    body.vx = -tileSize / 4;
                    break;
                }
                body.vx = 0;
                state = 2;
                direction = 0;
                break;

            // Each 1000 counts a cycle and either moves (every fourth) or chooses a shot.
            case 2:
                if(elapsed > 1000L)
                {
                    active = false;
                    subPhase = 0;
                    phase++;
                    stateTime = GameUtil.getTime(1);
                    // Moves cycle through the right edge, the far left, and one third of the map
                    // width: direction 0 leads left to 3 tiles, and direction 1 leads back to the
                    // right edge minus three quarters of the body.
                    if(phase == 4)
                    {
                        phase = 0;
                        if(direction == 0)
                        {
                            direction = -1;
                            targetX = tileSize * 3;
                        } else
                        if(direction == 1)
                        {
                            direction = 0;
                            targetX = widthTiles * tileSize - (body.bounds.width * 3) / 4;
                        }
                        state = 3;
                        body.setAnimation(3, stateTime);
                        break;
                    }
                    // Gaps are body center minus player center. With the player more than half a
                    // body width to the left, animation 5 is chosen if the player is also more
                    // than half a body height above, else the aimed shot (animation 4); otherwise
                    // animation 6.
                    int dy = verticalGap(body);
                    int dx = horizontalGap(body);
                    state = 7;
                    if(dx > body.bounds.width / 2)
                    {
                        if(dy > body.bounds.height / 2)
                        {
                            body.setAnimation(5, stateTime);
                            break;
                        }
                        body.setAnimation(4, stateTime);
                        break;
                    }
                    body.setAnimation(6, stateTime);
                }
                break;

            // Waits 800, then slides at 3/8 tile per frame. After reaching the left target it sets
            // one third of the map width and direction 1 and waits again; reaching a right-hand
            // target returns to state 2. On a 640-pixel map with a 96-pixel body the targets are
            // 48, 213 and 568.
            case 3:
                if(elapsed > 800L)
                {
                    if(direction == -1)
                    {
                        if(body.bounds.x <= targetX)
                        {
                            body.vx = 0;
                            body.bounds.x = targetX;
                            stateTime = GameUtil.getTime(1);
                            targetX = (widthTiles * tileSize) / 3;
                            direction = 1;
                            break;
                        }
                        body.vx = (-tileSize * 3) / 8;
                        break;
                    }
                    if(body.bounds.x >= targetX)
                    {
                        body.vx = 0;
                        body.bounds.x = targetX;
                        stateTime = GameUtil.getTime(1);
                        state = 2;
                        body.setAnimation(2, stateTime);
                        break;
                    }
                    body.vx = (tileSize * 3) / 8;
                }
                break;

            // Each firing animation fires once, guarded by active, and returns to state 2 after
            // 500; other animations only move the body.
            case 7:
                switch(body.getAnimation())
                {
                // A bolt leaving the body's left side to the left, plus a short-lived flash sprite
                // above it.
                case 2:
                    if(!active)
                    {
                        Projectile shot = new Projectile(body.bounds.x - GameUtil.getSprite(84).getWidth() - (tileSize * 5) / 4, body.bounds.y + (tileSize * 7) / 4, 100, true, -tileSize / 2, 0, true, false, false, 6000, false, 0, 84, (byte)0, false, 1, physics.objects, 0, false, true);
                        physics.objects.add(shot);
                        Projectile flash = new Projectile(body.bounds.x - GameUtil.getSprite(83).getWidth() - (tileSize * 5) / 4, body.bounds.y - (tileSize * 3) / 2, 100, false, 0, 0, true, false, false, 400, false, 0, 83, (byte)0, false, 0, physics.objects, 0, false, true);
                        physics.objects.add(flash);
                        active = true;
                    }
                    if(elapsed > 500L)
                    {
                        state = 2;
                        stateTime = GameUtil.getTime(1);
                        body.setAnimation(2, stateTime);
                    }
                    physics.move(body, true, false, true);
                    body.update();
                    return;

                case 3:
                    if(!active)
                    {
                        Projectile shot = new Projectile(body.bounds.x - GameUtil.getSprite(82).getWidth() - (tileSize * 5) / 4, body.bounds.y + (tileSize * 7) / 4, 100, true, -tileSize / 2, 0, false, false, false, 6000, false, 0, 82, (byte)15, true, 1, physics.objects, 0, false, true);
                        physics.objects.add(shot);
                        active = true;
                    }
                    if(elapsed > 500L)
                    {
                        state = 2;
                        stateTime = GameUtil.getTime(1);
                        body.setAnimation(2, stateTime);
                    }
                    physics.move(body, true, false, true);
                    body.update();
                    return;

                case 4:
                    if(!active)
                    {
                        // Aimed shot towards the player's center
                        int sx = body.bounds.x + tileSize * 8 - GameUtil.getSprite(77).getWidth() / 2;
                        int sy = body.bounds.y - GameUtil.getSprite(77).getHeight() / 2;
                        int dx = player.rect.x + player.rect.width / 2 - sx;
                        int dy = player.rect.y + player.rect.height / 2 - sy;
                        // Scales the player direction to 3/4 tile: with 16-pixel tiles, dx 120 and
                        // dy 90 give dist 150, vx 12 × 120 / 150 = 9 and vy 12 × 90 / 150 = 7
                        // after integer truncation.
                        int dist = GameUtil.sqrt(dx * dx + dy * dy);
                        int vx = (tileSize * 3) / 4 * dx / dist;
                        int vy = (tileSize * 3) / 4 * dy / dist;
                        // The flip flag is set when the player's center is to the right of the
                        // body's.
                        Projectile shot = new Projectile(sx, sy, 20, true, vx, vy, true, false, horizontalGap(body) < 0, 4000, false, 0, 77, (byte)0, false, 12, physics.objects, 0, false, false);
                        physics.objects.add(shot);
                        active = true;
                    }
                    if(elapsed > 500L)
                    {
                        state = 2;
                        stateTime = GameUtil.getTime(1);
                        body.setAnimation(2, stateTime);
                    }
                    physics.move(body, true, false, true);
                    body.update();
                    return;

                default:
                    physics.move(body, true, false, true);
                    body.update();
                    return;
                }

            // Defeat explosion loop, up to 40 pixels sideways and 25 up or down from the body
            // center.
            case 9:
                if(elapsed % 400L < 100L)
                    physics.objects.getEffects().explode(body.bounds.x + body.bounds.width / 2 + (int)(elapsed % 80L) - 40, body.bounds.y + body.bounds.height / 2 + (int)(elapsed % 50L) - 25);
                body.vx = 0;
                break;

            // Any other state restarts the cycle at state 2 with animation 2.
            default:
                stateTime = GameUtil.getTime(1);
                state = 2;
                body.setAnimation(2, stateTime);
                break;
            }
            physics.move(body, true, false, true);
            body.update();
            return;

        // Type 7: alternates between extending segmented arms from the two pods (animation 1) and
        // a dive across the screen (animations 2 and 3), chosen through subPhase.
        case 7:
            System.out.println("Black Viper active");
            switch(state)
            {
            case 0:
                state = 2;
                break;

            // Every 800 resets both arms, refills any arm at or below zero to 40 hit points, and
            // starts the next attack.
            case 2:
                if(elapsed > 800L)
                {
                    stateTime = GameUtil.getTime(1);
                    active = false;
                    phase = 0;
                    for(int armIdx = 0; armIdx < armStates.length; armIdx++)
                    {
                        armStates[armIdx] = 0;
                        if(hp[armIdx] <= 0)
                            hp[armIdx] = 40;
                    }

                    // Not hit since the last choice: queues the first head segment on a random
                    // side (direction 1 uses the left pod, 0 the right) and marks that arm
                    // extending.
                    if(subPhase == 0)
                    {
                        state = 7;
                        direction = GameUtil.random(0, 1);
                        if(direction == 1)
                        {
                            Projectile p = new Projectile(leftPod.x + (leftPod.width - GameUtil.getSprite(61).getWidth()) / 2, leftPod.y, -1, false, 0, speed, true, false, true, -1, false, 0, 61, (byte)0, true, 1, physics.objects, 0, true, false);
                            shotQueues[0].addElement(p);
                            armStates[0] = 1;
                        } else
                        {
                            Projectile p = new Projectile(rightPod.x + (rightPod.width - GameUtil.getSprite(61).getWidth()) / 2, rightPod.y, -1, false, 0, speed, true, false, true, -1, false, 0, 61, (byte)0, true, 1, physics.objects, 0, true, false);
                            shotQueues[1].addElement(p);
                            armStates[1] = 1;
                        }
                        body.setAnimation(1, stateTime);
                        break;
                    }
                    // Hit since the last choice: starts a dive with animation 2 or 3 at random.
                    if(subPhase == 1)
                    {
                        subPhase = 0;
                        state = 7;
                        direction = GameUtil.random(0, 1);
                        if(direction == 0)
                        {
                            body.setAnimation(2, stateTime);
                            break;
                        }
                        body.setAnimation(3, stateTime);
                    }
                }
                break;

            // Arm attack with codes 0 idle, 1 extending, 2 paused at the far wall, 3 retracting, 4
            // head destroyed, 5 destroyed with its pad in place, and 8 finished.
            case 7:
                if(body.getAnimation() == 1)
                {
                    // Waits 400 before the arms start to move.
                    if(!active)
                    {
                        if(elapsed > 400L)
                            active = true;
                        break;
                    }
                    // Stays true only if every arm ends this frame at code 8.
                    boolean allRetracted = true;
                    for(int side = 0; side < shotQueues.length; side++)
                    {
                        // An idle arm with an empty chain launches its own head once 1800 have
                        // passed, so both arms end up attacking.
                        if(armStates[side] == 0 && elapsed > 1800L && shotQueues[side].size() == 0)
                        {
                            Projectile head;
                            if(side == 1)
                                head = new Projectile(rightPod.x + (rightPod.width - GameUtil.getSprite(61).getWidth()) / 2, rightPod.y, -1, false, 0, speed, true, false, true, -1, false, 0, 61, (byte)0, true, 1, physics.objects, 0, true, false);
                            else
                                head = new Projectile(leftPod.x + (leftPod.width - GameUtil.getSprite(61).getWidth()) / 2, leftPod.y, -1, false, 0, speed, true, false, true, -1, false, 0, 61, (byte)0, true, 1, physics.objects, 0, true, false);
                            shotQueues[side].addElement(head);
                            armStates[side] = 1;
                        }
                        // Both arms destroyed long enough: take this pad away again
                        if(armStates[side] == 5 && elapsed > 6000L && armStates[(side + 1) % 2] >= 5)
                        {
                            // Taking the pad out of physics.platforms removes the floor under the
                            // player.
                            armStates[side] = 8;
                            int base = physics.platforms.length - 2;
                            physics.platforms[base + side] = null;
                            // Toggling mode around leaveGround and checkGround makes a player
                            // standing on the removed pad check the ground again.
                            if(player.mode == 0)
                            {
                                player.leaveGround();
                                player.mode = 1;
                                player.checkGround();
                                player.mode = 0;
                            }
                        }
                        // Only the head (index 0) can be damaged.
                        if(shotQueues[side].size() > 0)
                        {
                            Projectile head = (Projectile)shotQueues[side].firstElement();
                            // After the head is destroyed, one remaining segment bursts and is
                            // removed per frame.
                            if(armStates[side] == 4)
                            {
                                physics.objects.getEffects().burst(head.bounds.x + head.bounds.width / 2, head.bounds.y + head.bounds.height / 2, false);
                                head.destroy();
                                shotQueues[side].removeElementAt(0);
                            } else
                            {
                                // Every player shot overlapping the head costs hp and is
                                // destroyed; the first hit of a flash sets the time. At zero hp
                                // the head bursts and is removed, and the arm switches to code 4.
                                for(int k = 0; k < physics.shots.size(); k++)
                                {
                                    Projectile hit = (Projectile)physics.shots.elementAt(k);
                                    if(hit.fromPlayer && Collisions.intersects(head.bounds, hit.bounds))
                                    {
                                        hp[side] -= hit.getDamage();
                                        if(!hitFlags[side])
                                        {
                                            hitFlags[side] = true;
                                            hitTimes[side] = GameUtil.getTime(1);
                                        }
                                        hit.destroy();
                                        if(hp[side] <= 0)
                                        {
                                            physics.objects.getEffects().burst(head.bounds.x + head.bounds.width / 2, head.bounds.y + head.bounds.height / 2, false);
                                            shotQueues[side].removeElementAt(0);
                                            head.destroy();
                                            armStates[side] = 4;
                                            break;
                                        }
                                    }
                                }
                            }
                            // When a destroyed arm's chain is empty, its pad takes slot length − 2
                            // + side of physics.platforms, and the clock restarts for the 6000
                            // wait.
                            if(shotQueues[side].size() == 0 && armStates[side] == 4)
                            {
                                armStates[side] = 5;
                                int base = physics.platforms.length - 2;
                                physics.platforms[base + side] = pads[side];
                                stateTime = GameUtil.getTime(1);
                                // Zeroed so the other side's 1800 and 6000 checks in this same
                                // frame also see the restarted clock.
                                elapsed = 0L;
                            }
                        }
                        if(armStates[side] != 8)
                            allRetracted = false;
                        // Every segment hurts on contact; moving arms advance all their segments
                        // each frame.
                        for(int k = 0; k < shotQueues[side].size(); k++)
                        {
                            Projectile segment = (Projectile)shotQueues[side].elementAt(k);
                            if(Collisions.intersects(player.getBounds(), segment.getHitbox()))
                            {
                                player.hurt();
                                // A fatal hit records the death time and ends the frame at once,
                                // so the remaining segments and the body are not moved.
                                if(player.dead)
                                {
                                    game.deathTime = GameUtil.getTime(1);
                                    return;
                                }
                            }
                            if(armStates[side] == 1)
                            {
                                // The head pauses when it comes within three tiles of the far
                                // wall: right edge at (widthTiles − 3) tiles for the left arm, x
                                // at 3 tiles for the right; 20 tiles of 16 pixels gives 272 and
                                // 48.
                                if(k == 0 && (side == 0 && segment.bounds.x + segment.bounds.width >= (widthTiles - 3) * tileSize || side == 1 && segment.bounds.x <= 3 * tileSize))
                                {
                                    stateTime = GameUtil.getTime(1);
                                    armStates[side] = 2;
                                    segment.vy = 0;
                                    segment.vx = 0;
                                    break;
                                }
                                // Each segment falls until it reaches its turn row: tile row 14
                                // for the arm on the direction side, four tiles above the bottom
                                // for the other. It then runs sideways toward the far wall.
                                if(segment.bounds.y >= (direction == side ? tileSize * 14 : (heightTiles - 4) * tileSize))
                                {
                                    segment.vy = 0;
                                    segment.vx = (side == 0 ? 1 : -1) * speed;
                                }
                                // Both pods share one y, so leftPod serves either side. A new
                                // segment is added once the last one is a third of the pod height
                                // below the pod top: with a 48-pixel pod and speed 8, after three
                                // steps.
                                if(k == shotQueues[side].size() - 1 && segment.bounds.y > leftPod.y + leftPod.height / 3)
                                {
                                    Projectile tail;
                                    if(side == 1)
                                        tail = new Projectile(rightPod.x + (rightPod.width - GameUtil.getSprite(60).getWidth()) / 2, rightPod.y, -1, false, 0, speed, true, false, true, -1, false, 0, 60, (byte)0, true, 1, physics.objects, 0, true, false);
                                    else
                                        tail = new Projectile(leftPod.x + (leftPod.width - GameUtil.getSprite(60).getWidth()) / 2, leftPod.y, -1, false, 0, speed, true, false, true, -1, false, 0, 60, (byte)0, true, 1, physics.objects, 0, true, false);
                                    shotQueues[side].addElement(tail);
                                }
                                physics.move(segment, true, true, true);
                                segment.update();
                            } else
                            if(armStates[side] == 2)
                            {
                                // Reverse the whole arm after a pause
                                if(elapsed > 2000L)
                                {
                                    Enumeration enumeration = shotQueues[side].elements();
                                    while(enumeration.hasMoreElements())
                                    {
                                        Projectile link = (Projectile)enumeration.nextElement();
                                        link.vx = -link.vx;
                                        link.vy = -link.vy;
                                    }
                                    // The head was stopped when the pause began, so negating left
                                    // it at zero; this gives it its return speed, and code 3 makes
                                    // the rest of this frame treat the chain as retracting.
                                    segment.vx = (side == 0 ? -1 : 1) * speed;
                                    armStates[side] = 3;
                                }
                            } else
                            if(armStates[side] == 3)
                            {
                                // A segment that has run back past its pod's center column snaps
                                // onto it and climbs: a pod at x 8 and 32 wide with a 16-wide
                                // segment gives x 16.
                                if(side == 0 && segment.bounds.x < leftPod.x + (leftPod.width - segment.bounds.width) / 2 || side == 1 && segment.bounds.x > rightPod.x + (rightPod.width - segment.bounds.width) / 2)
                                {
                                    segment.bounds.x = (side == 0 ? leftPod.x : rightPod.x) + ((side == 0 ? leftPod.width : rightPod.width) - segment.bounds.width) / 2;
                                    segment.vx = 0;
                                    segment.vy = -speed;
                                }
                                // The last segment is removed once it is back within a third of
                                // the pod height from the top; an empty chain marks the arm
                                // finished.
                                if(k == shotQueues[side].size() - 1 && segment.bounds.y <= leftPod.y + leftPod.height / 3)
                                {
                                    shotQueues[side].removeElementAt(k);
                                    if(shotQueues[side].size() == 0)
                                        armStates[side] = 8;
                                }
                                physics.move(segment, true, true, true);
                                segment.update();
                            }
                        }
                    }
                    // When both arms are finished, the cycle returns to state 2 with animation 1.
                    if(allRetracted)
                    {
                        state = 2;
                        stateTime = GameUtil.getTime(1);
                        body.setAnimation(1, stateTime);
                    }
                    break;
                }
                // Outside the dive animations, animation 0 restarts the cycle; other animations
                // wait.
                if(body.getAnimation() != 2 && body.getAnimation() != 3)
                {
                    if(body.getAnimation() == 0)
                    {
                        state = 2;
                        body.vx = 0;
                        stateTime = GameUtil.getTime(1);
                        body.setAnimation(1, stateTime);
                    }
                    break;
                }
                // The dive also starts after a 400 delay.
                if(!active)
                {
                    if(elapsed > 400L)
                        active = true;
                    break;
                }
                // Dive codes: 0 starts, 3 rises off the top, 1 drops to mid-screen, 7 flies and
                // fires until hp[0] runs out, and 8 returns the body to its perch.
                switch(armStates[0])
                {
                case 0:
                    armStates[0] = 3;
                    break;

                case 1:
                    // Stops when the body center reaches half the map height, and sets the dive
                    // counter to 100 hits.
                    if(body.bounds.y + body.bounds.height / 2 >= (heightTiles * tileSize) / 2)
                    {
                        hp[0] = 100;
                        phase = 0;
                        body.vy = 0;
                        armStates[0] = 7;
                        break;
                    }
                    body.vy = tileSize / 3;
                    break;

                case 3:
                    // Rises at a third of a tile per frame until the body bottom is a tile above
                    // the map top.
                    if(body.bounds.y + body.bounds.height <= -tileSize)
                    {
                        armStates[0] = 1;
                        break;
                    }
                    body.vy = -tileSize / 3;
                    break;

                case 7:
                    // damage takes hits in the dive from hp[0], so the dive lasts until the player
                    // has dealt 100 damage to it.
                    if(hp[0] > 0)
                    {
                        // phase grows by 4 each frame, so a volley fires every 16 frames, starting
                        // on the first frame.
                        if(phase % 64 == 0)
                        {
                            switch(body.getAnimation())
                            {
                            case 2:
                            {
                                // One upward shot, drifting a quarter tile sideways in the
                                // randomly chosen direction or not at all.
                                int spread = GameUtil.random(-1, 1);
                                Projectile shot = new Projectile(body.bounds.x + (body.bounds.width - GameUtil.getSprite(86).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, tileSize / 4 * spread, -tileSize / 3, true, false, true, 12000, false, 0, 86, (byte)16, false, 5, physics.objects, 0, false, true);
                                physics.objects.add(shot);
                                break;
                            }

                            case 3:
                            {
                                // Volleys alternate every 16 frames: this diagonal cross moves
                                // 7/20 tile per axis, 5 pixels on 16-pixel tiles; the next volley
                                // is a plus sign at half a tile.
                                if(phase % 128 == 0)
                                {
                                    Projectile shot = new Projectile(body.bounds.x + (body.bounds.width - GameUtil.getSprite(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, (tileSize * 7) / 20, (-tileSize * 7) / 20, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, physics.objects, 0, false, true);
                                    physics.objects.add(shot);
                                    Projectile shot1 = new Projectile(body.bounds.x + (body.bounds.width - GameUtil.getSprite(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, (tileSize * 7) / 20, (tileSize * 7) / 20, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, physics.objects, 0, false, true);
                                    physics.objects.add(shot1);
                                    Projectile shot2 = new Projectile(body.bounds.x + (body.bounds.width - GameUtil.getSprite(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, (-tileSize * 7) / 20, (tileSize * 7) / 20, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, physics.objects, 0, false, true);
                                    physics.objects.add(shot2);
                                    Projectile shot3 = new Projectile(body.bounds.x + (body.bounds.width - GameUtil.getSprite(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, (-tileSize * 7) / 20, (-tileSize * 7) / 20, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, physics.objects, 0, false, true);
                                    physics.objects.add(shot3);
                                    break;
                                }
                                Projectile shot = new Projectile(body.bounds.x + (body.bounds.width - GameUtil.getSprite(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, 0, -tileSize / 2, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, physics.objects, 0, false, true);
                                physics.objects.add(shot);
                                Projectile shot1 = new Projectile(body.bounds.x + (body.bounds.width - GameUtil.getSprite(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, tileSize / 2, 0, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, physics.objects, 0, false, true);
                                physics.objects.add(shot1);
                                Projectile shot2 = new Projectile(body.bounds.x + (body.bounds.width - GameUtil.getSprite(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, 0, tileSize / 2, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, physics.objects, 0, false, true);
                                physics.objects.add(shot2);
                                Projectile shot3 = new Projectile(body.bounds.x + (body.bounds.width - GameUtil.getSprite(85).getWidth()) / 2, body.bounds.y + body.bounds.height / 2, 100, true, -tileSize / 2, 0, true, false, true, 8000, false, 0, 85, (byte)0, false, 5, physics.objects, 0, false, true);
                                physics.objects.add(shot3);
                                break;
                            }

                            default:
                                break;
                            }
                        }
                        // Figure-eight movement driven by the sine table
                        phase = (phase + 4) % 512;
                        // The angle rises and falls: phases 0 to 252 give themselves, phase 256
                        // gives 0, and 300 gives (512 − 300) % 256 = 212, so the path retraces its
                        // loop backwards.
                        int ang = ((phase > 255 ? 512 : 0) + (phase > 255 ? -1 : 1) * phase) % 256;
                        // Sine values are divided by 768 / tileSize, which is 48 on 16-pixel tiles
                        // and 96 on 8-pixel tiles.
                        body.vx = GameObject.SINE[ang] / (768 / tileSize);
                        body.vy = GameObject.SINE[(ang + 64) % 256] / (768 / tileSize);
                        break;
                    }
                    // The dive ends: one explosion, the flash cleared, and the body placed above
                    // the top, centered, falling back in.
                    physics.objects.getEffects().explode(body.bounds.x + body.bounds.width / 2, body.bounds.y + body.bounds.height / 2);
                    flashA = false;
                    body.vx = 0;
                    body.vy = tileSize / 3;
                    body.bounds.x = (widthTiles * tileSize - GameUtil.getSprite(58).getWidth()) / 2;
                    body.bounds.y = -body.bounds.height - tileSize;
                    armStates[0] = 8;
                    break;

                // Lands the body on its starting perch at 3.5 tiles and returns to state 2.
                case 8:
                    if(body.bounds.y >= (tileSize * 7) / 2)
                    {
                        body.bounds.y = (tileSize * 7) / 2;
                        body.vy = 0;
                        state = 2;
                        stateTime = GameUtil.getTime(1);
                        body.setAnimation(1, stateTime);
                    }
                    break;

                default:
                    break;
                }
                break;

            // Defeat explosion loop like type 0's.
            case 9:
                if(elapsed % 400L < 100L)
                    physics.objects.getEffects().explode(body.bounds.x + body.bounds.width / 2 + (int)(elapsed % 140L) - 70, body.bounds.y + (int)(elapsed % 100L) - 25);
                body.vx = 0;
                break;

            default:
                if(body.getAnimation() == 0)
                {
                    state = 2;
                    body.vx = 0;
                    stateTime = GameUtil.getTime(1);
                    body.setAnimation(1, stateTime);
                }
                break;
            }
            // Type 7 also moves and animates the body every frame.
            physics.move(body, true, true, true);
            body.update();
            break;

        default:
            break;
        }
    }

    /**
     * Draws the boss for the current frame; the part a flash is expiring on is left out of that
     * one frame.
     */
    public final void draw(Graphics graphics)
    {
        if(cleared)
            return;
        long now = GameUtil.getTime(1);
        switch(type)
        {
        case 0:
            // The body is drawn first; defeat animation 5 leaves only the body.
            physics.drawObject(graphics, body, true);
            if(body.getAnimation() == 5)
                return;
            drawPillars(graphics);
            // Drawn after the pillars so the cross and front parts cover them.
            if(!expireFlash(0))
            {
                physics.drawSprite(graphics, body.bounds.x + crossHitbox.x, body.bounds.y + crossHitbox.y, GameUtil.getSprite(48), 0, true, false);
                physics.drawSprite(graphics, body.bounds.x + frontHitbox.x, body.bounds.y + frontHitbox.y, GameUtil.getSprite(47), 0, true, false);
            }
            // The pods are drawn from here, on top of everything else.
            if(!podsDrawnLater)
            {
                drawOverlay(graphics);
                return;
            }
            break;

        // The hands stop drawing once their health is gone.
        case 4:
            physics.drawSprite(graphics, body.bounds.x, body.bounds.y, GameUtil.getSprite(242), 0, true, false);
            if(round == 1)
            {
                if(state == 1)
                {
                    // During the rise the hand and both helpers are drawn at the offsets update
                    // spawns them at, 5 pixels lower.
                    physics.drawSprite(graphics, hand.x, hand.y + 5, GameUtil.getSprite(248), 0, true, true);
                    physics.drawSprite(graphics, hand.x - (tileSize * 6) / 4, hand.y - (tileSize * 9) / 4 + 5, GameUtil.getSprite(246), 0, true, true);
                    physics.drawSprite(graphics, hand.x + (tileSize * 4) / 4, hand.y - (tileSize * 10) / 4 + 5, GameUtil.getSprite(245), 0, true, true);
                    return;
                }
                // The hand shows frame 0 while waiting in state 2 and frame 2 while armed.
                if(!expireFlash(0) && healthA > 0)
                {
                    physics.drawSprite(graphics, hand.x, hand.y + 5, GameUtil.getSprite(248), state == 2 ? 0 : 2, true, true);
                    return;
                }
                break;
            }
            if(round == 2)
            {
                if(state == 1)
                {
                    physics.drawSprite(graphics, hand.x, hand.y + 5, GameUtil.getSprite(248), 0, true, true);
                    physics.drawSprite(graphics, hand.x - (tileSize * 6) / 4, hand.y - (tileSize * 14) / 4 + 5, GameUtil.getSprite(246), 0, true, true);
                    physics.drawSprite(graphics, hand.x + (tileSize * 4) / 4, hand.y - (tileSize * 23) / 8 + 5, GameUtil.getSprite(245), 0, true, true);
                    return;
                }
                if(!expireFlash(1) && healthB > 0)
                {
                    // The second hand shows frame 2 while armed and frame 1 for 500 after
                    // lastActionTime, otherwise 0.
                    if(state == 8)
                        physics.drawSprite(graphics, otherHand.x, otherHand.y, GameUtil.getSprite(244), 2, true, false);
                    else
                        physics.drawSprite(graphics, otherHand.x, otherHand.y, GameUtil.getSprite(244), now - lastActionTime > 500L ? 0 : 1, true, false);
                }
                if(!expireFlash(0) && healthA > 0)
                {
                    physics.drawSprite(graphics, hand.x, hand.y + 5, GameUtil.getSprite(248), state == 2 ? 0 : 2, true, true);
                    return;
                }
            }
            break;

        case 5:
        {
            // The parts are skipped while animation 4 plays.
            if(!expireFlash(0))
                physics.drawObject(graphics, body, true);
            if(body.getAnimation() == 4)
                return;
            int armExtend = 0;
            // The arm slides out during the edge attack: with a 40-pixel arm sprite, phase 0 at
            // 400 gives 20, the shot between keeps 20, and after the second shot it shrinks over
            // 400, e.g. 10 at 200.
            if(body.getAnimation() == 1 && armStates[0] == 7)
            {
                if(phase == 0)
                    armExtend = GameUtil.getSprite(55).getWidth() * (int)(now - stateTime) / 800;
                else
                if(phase < 2)
                    armExtend = GameUtil.getSprite(55).getWidth() / 2;
                else
                if(now - stateTime < 400L)
                    armExtend = GameUtil.getSprite(55).getWidth() * (int)(400L - (now - stateTime)) / 800;
            }
            physics.drawSprite(graphics, body.bounds.x + crossHitbox.x + armExtend, body.bounds.y + crossHitbox.y, GameUtil.getSprite(55), 0, true, false);
            physics.drawSprite(graphics, body.bounds.x + frontHitbox.x, body.bounds.y + frontHitbox.y, GameUtil.getSprite(54), 0, true, false);
            int podFrame = 0;
            // A 600 cycle of 150-long quarters showing frames 1, 2, 1, 0.
            if(now % 600L < 150L)
                podFrame = 1;
            else
            if(now % 600L < 300L)
                podFrame = 2;
            else
            if(now % 600L < 450L)
                podFrame = 1;
            physics.drawSprite(graphics, body.bounds.x + leftPod.x, body.bounds.y + leftPod.y, GameUtil.getSprite(56), podFrame, true, false);
            // The right pod shows frame 1 during the strike, when collide hurts.
            physics.drawSprite(graphics, body.bounds.x + rightPod.x, body.bounds.y + rightPod.y, GameUtil.getSprite(57), body.getAnimation() == 2 && armStates[0] == 7 ? 1 : 0, true, false);
            return;
        }

        // The front part is hidden during the dive at codes 1 and 7.
        case 7:
            if(!expireFlash(0))
                physics.drawObject(graphics, body, true);
            if(state != 7 || body.getAnimation() != 2 && body.getAnimation() != 3 || armStates[0] != 1 && armStates[0] != 7)
                physics.drawSprite(graphics, frontHitbox.x, frontHitbox.y, GameUtil.getSprite(59), 0, true, false);
            for(int side = 0; side < shotQueues.length; side++)
            {
                if(shotQueues[side].size() != 0 && body.getAnimation() == 1)
                {
                    // The chain is drawn from tail to head so the head is on top; the head is
                    // skipped on the frame its flash expires.
                    for(int i = shotQueues[side].size() - 1; i >= 0; i--)
                    {
                        if(i != 0 || !expireFlash(2 + side))
                            physics.drawObject(graphics, (Projectile)shotQueues[side].elementAt(i), true);
                    }
                } else
                {
                    int px = side == 0 ? leftPod.x : rightPod.x;
                    int py = side == 0 ? leftPod.y : rightPod.y;
                    if(armStates[side] == 5)
                    {
                        physics.drawSprite(graphics, px, py, GameUtil.getSprite(61), 1, true, false);
                        // A destroyed pod shows frame 1, and the marker under it shows on
                        // alternate frames. It is drawn straight through the sprite with
                        // physics.scrollX and scrollY added, unlike the parts drawn through
                        // physics.drawSprite.
                        blink[side] = !blink[side];
                        if(!blink[side])
                            GameUtil.getSprite(257).draw(graphics, px + physics.scrollX + GameUtil.getSprite(61).getWidth() / 2, py + tileSize * 4 + physics.scrollY, 1, 17);
                    } else
                    {
                        physics.drawSprite(graphics, px, py, GameUtil.getSprite(61), 0, true, false);
                    }
                }
            }
            break;

        default:
            if(!expireFlash(0))
                physics.drawObject(graphics, body, true);
            break;
        }
    }

    /**
     * For type 0 draws the pods last, above the body and pillars; draw calls it when
     * podsDrawnLater is false.
     */
    public final void drawOverlay(Graphics graphics)
    {
        if(cleared)
            return;
        long now = GameUtil.getTime(1);
        switch(type)
        {
        case 0:
        {
            if(body.getAnimation() == 5)
                return;
            // While the body moves, the pods bob one pixel down for 150 of every 300.
            int floating = body.vx != 0 ? (int)((now - stateTime) % 300L / 150L) : 0;
            physics.drawSprite(graphics, body.bounds.x + leftPod.x, body.bounds.y + leftPod.y + floating, GameUtil.getSprite(49), 0, true, true);
            physics.drawSprite(graphics, body.bounds.x + rightPod.x, body.bounds.y + rightPod.y + floating, GameUtil.getSprite(49), 0, true, false);
            break;
        }

        default:
            break;
        }
    }

    /**
     * Draws three pillar pieces under each type 0 pod, spread between three tiles below the body
     * top and the pod's current offset, with a frame chosen by how far the pod has dropped.
     */
    private void drawPillars(Graphics graphics)
    {
        // Frame 2 − level: pod offset 0 gives frame 2, 32 on 16-pixel tiles frame 1, and 96
        // (capped at level 2) frame 0.
        int level = leftPod.y / (tileSize * 2);
        if(level > 2)
            level = 2;
        // Pieces sit 1/3, 1/2 and all of the way from three tiles down to the pod: with tileSize
        // 16 and pod y 32 they sit 43, 40 and 32 below the body top, 21, 10 and 0 pixels apart
        // sideways.
        for(int i = 0; i < 3; i++)
            physics.drawSprite(graphics, body.bounds.x - GameUtil.getSprite(51).getWidth() / 3 + (tileSize * (2 - i) * 2) / 3, body.bounds.y + tileSize * 3 + (leftPod.y - tileSize * 3) / (3 - i), GameUtil.getSprite(51), 2 - level, true, true);

        level = rightPod.y / (tileSize * 2);
        if(level > 2)
            level = 2;
        for(int i = 0; i < 3; i++)
            physics.drawSprite(graphics, body.bounds.x + body.bounds.width - (GameUtil.getSprite(51).getWidth() * 2) / 3 - (tileSize * (2 - i) * 2) / 3, body.bounds.y + tileSize * 3 + (rightPod.y - tileSize * 3) / (3 - i), GameUtil.getSprite(51), 2 - level, true, false);

    }

    /**
     * Applies a player hit to the given side and runs each type's defeat or phase change; all
     * types except 7 take the hit into health before the checks.
     */
    public final void damage(int damage, int side)
    {
        if(type != 7)
            applyDamage(damage, side);
        switch(type)
        {
        // Defeat: the stage ends after 4000, state 9 starts the explosion loop, and the points go
        // to the score.
        case 0:
            if(healthA < 1)
            {
                exiting = true;
                physics.endStage(4000);
                state = 9;
                stateTime = GameUtil.getTime(1);
                body.setAnimation(5, GameUtil.getTime(1));
                physics.objects.getEffects().explode(body.bounds.x + body.bounds.width / 2, body.bounds.y);
                game.session.saveData.stats.score += points;
                return;
            }
            break;

        // Losing the first hand clears the helpers, starts round 2 from state 0 and resets both
        // health bars to 50.
        case 4:
            if(round == 1 && healthA < 1)
            {
                physics.objects.getEffects().explode(hand.x + hand.width / 2, hand.y + hand.height / 2);
                physics.objects.removeArea(physics.getArea());
                round = 2;
                state = 0;
                healthA = 50;
                healthB = 50;
                return;
            }
            if(round == 2)
            {
                // Each hand explodes once: it is then replaced by a zero rectangle whose x of 0
                // fails this test.
                if(healthA < 1 && hand.x != 0)
                {
                    physics.objects.getEffects().explode(hand.x + hand.width / 2, hand.y + hand.height / 2);
                    hand = new Rect(0, 0, 0, 0);
                }
                if(healthB < 1 && otherHand.x != 0)
                {
                    physics.objects.getEffects().explode(otherHand.x + otherHand.width / 2, otherHand.y + otherHand.height / 2);
                    otherHand = new Rect(0, 0, 0, 0);
                }
                // With both hands gone, the helpers are cleared and the stage ends after 6000.
                if(healthA < 1 && healthB < 1)
                {
                    physics.objects.removeArea(physics.getArea());
                    physics.objects.removeArea(physics.getArea());
                    exiting = true;
                    physics.endStage(6000);
                    state = 9;
                    stateTime = GameUtil.getTime(1);
                    game.session.saveData.stats.score += points;
                    return;
                }
            }
            break;

        // A hit on side 0 outside the first 200 of the pod strike sets subPhase, so the next state
        // 2 locks on to the player.
        case 5:
            if((GameUtil.getTime(1) - stateTime >= 200L || body.getAnimation() != 2) && side == 0 && subPhase == 0)
                subPhase = 1;
            if(healthA < 1)
            {
                exiting = true;
                physics.endStage(4000);
                state = 9;
                stateTime = GameUtil.getTime(1);
                body.setAnimation(5, GameUtil.getTime(1));
                physics.objects.getEffects().explode(body.bounds.x + body.bounds.width / 2, body.bounds.y);
                game.session.saveData.stats.score += points;
                return;
            }
            break;

        // Defeat for type 6 uses animation 8.
        case 6:
            if(healthA < 1)
            {
                exiting = true;
                physics.endStage(4000);
                state = 9;
                stateTime = GameUtil.getTime(1);
                body.setAnimation(8, GameUtil.getTime(1));
                physics.objects.getEffects().explode(body.bounds.x + body.bounds.width / 2, body.bounds.y);
                game.session.saveData.stats.score += points;
                return;
            }
            break;

        case 7:
            // While diving, hits go to the dive counter instead of the main health
            if(state == 7 && (body.getAnimation() == 2 || body.getAnimation() == 3))
            {
                // In the dive, only side 0 hits count, and they go to hp[0] rather than healthA.
                if(side == 0)
                {
                    if(!flashA)
                    {
                        flashA = true;
                        hitTimeA = GameUtil.getTime(1);
                    }
                    hp[0] -= damage;
                }
            } else
            {
                // Outside the dive, a side 0 hit makes the next state 2 choose the dive.
                applyDamage(damage, side);
                if(side == 0)
                    subPhase = 1;
            }
            // The state 9 test keeps the defeat, score and save from running twice.
            if(healthA < 1 && state != 9)
            {
                exiting = true;
                physics.endStage(4000);
                state = 9;
                stateTime = GameUtil.getTime(1);
                body.setAnimation(5, GameUtil.getTime(1));
                physics.objects.getEffects().explode(body.bounds.x + body.bounds.width / 2, body.bounds.y);
                game.session.saveData.stats.score += points;
                try
                {
                    // Writes the save data to slot 0; on failure the stack trace is printed and
                    // the fight still ends.
                    SaveStore.write(0, game.session.saveData.getData());
                    return;
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Sets the flag isDone reports.
     */
    public final void markDone()
    {
        done = true;
    }

    public final boolean isDone()
    {
        return done;
    }

    public final boolean isExiting()
    {
        return exiting;
    }

    public final int getType()
    {
        return type;
    }

    /**
     * Positive when the part's center is to the right of the player's center.
     */
    private int horizontalGap(Body part)
    {
        return part.bounds.x + part.bounds.width / 2 - (player.rect.x + player.rect.width / 2);
    }

    /**
     * Positive when the part's center is below the player's center.
     */
    private int verticalGap(Body part)
    {
        return part.bounds.y + part.bounds.height / 2 - (player.rect.y + player.rect.height / 2);
    }

}
