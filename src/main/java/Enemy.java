/*
 * Runs every enemy kind through one class. The constructor places the enemy and reset() loads the
 * per-type stats, animation layout and projectile launch points. After that, update() steps a
 * frame timer and a per-behavior state machine, draw() renders the current frame, and takeDamage()
 * moves the enemy into its death substate. The type picks the behavior, and the behavior picks
 * both the update branch and how many animation substates exist; variant picks what
 * spawnProjectile builds. subState, frame, stateTime and actionTime are shared by update,
 * setSubState and takeDamage, and most sizes, speeds and offsets are derived from unit, the height
 * of sprite 93.
 */
import javax.microedition.lcdui.Graphics;

final class Enemy extends Actor implements GameObject
{
	protected Sprite sprite;
	protected Player target;
	protected byte type;
	protected byte variant;
	/**
	 * Index into frameCounts; each behavior gives its own meaning to each value, and endAnim marks
	 * the one used for death.
	 */
	protected byte subState;
	/**
	 * Time of the last frame step or substate change; update compares the elapsed time with
	 * frameDelay.
	 */
	protected long stateTime;
	/**
	 * Milliseconds between frame steps: 100 unless a type sets it higher (6, 10, 21).
	 */
	protected long frameDelay;
	protected int speed;
	protected int health;
	protected int attackPower;
	/**
	 * Added to the session score by takeDamage when the enemy dies.
	 */
	protected long scoreValue;
	public int behavior;
	/**
	 * Height of sprite 93 cast to a byte; the scale for speeds, hitbox offsets, probe sizes and
	 * distances.
	 */
	protected byte unit;
	protected World world;
	/**
	 * Reported by isFinished; set by the death timer, by leaving the view, and by several
	 * behaviors directly.
	 */
	protected boolean finished;
	protected boolean solid;
	public boolean active;
	public boolean updating;
	public boolean drawing;
	/**
	 * Makes the frame timer hold the last frame of the current substate instead of looping back to
	 * its first frame.
	 */
	public boolean waiting;
	/**
	 * Behavior 6 parks its velocity here while it stops to fire and restores it afterwards.
	 */
	protected int savedSpeed;

	// Animation
	protected int frame;
	/**
	 * Frames per substate. Substates sit one after another in the sprite strip, so substate s
	 * starts at the sum of the counts before it.
	 */
	protected byte[] frameCounts;
	// Show frame 0 instead of hiding the sprite when a state has no frames
	protected boolean holdFirstFrame;

	// Offset
	public int offsetX;
	public int offsetY;
	public int customWidth;
	public int customHeight;

	// Behaviors
	public byte endAnim;
	/**
	 * Timestamp that behaviors measure waits and firing intervals from; -1 means not started, and
	 * update backdates it on the first run.
	 */
	protected long actionTime;
	/**
	 * Extra milliseconds added to the firing interval of behaviors 1 and 2; behavior 1 re-rolls it
	 * after every shot.
	 */
	protected int attackDelay;
	/**
	 * Milliseconds a generator (behavior 11) waits between spawn attempts.
	 */
	protected int cooldown;

	// Movement
	protected int maxSpeed;
	/**
	 * Up to five launch points relative to rect, written in sixteenths of a unit and scaled to
	 * pixels at the end of reset.
	 */
	public int[] spawnX = new int[5];
	public int[] spawnY = new int[5];

	// Misc
	protected long flashStart;
	/**
	 * Exposed through isEnraged; behavior 13 clears it for 1500 ms after a volley, and behavior 9
	 * clears it when it leaves.
	 */
	protected boolean enraged;
	public boolean flipped;
	protected boolean flashOn;
	/**
	 * Set by type 23 when it fires; 500 ms later update destroys the enemy.
	 */
	protected boolean charging;
	/**
	 * 0 while alive; takeDamage sets it on death, and update finishes the enemy 750 ms later.
	 */
	public long deathTime;

	// Arena bounds
	public Rect bounds;

	// Performance
	public Rect cachedBounds;
	/**
	 * Starts at the same position as rect in the constructor.
	 */
	protected Rect bodyRect;

	/**
	 * Must run after sprite, type, rect and facingRight are set: it reads the sprite size and
	 * shifts rect relative to the position the constructor gave.
	 */
	private void reset()
	{
		// Animation
		frame = 0;

		subState = 0;

		// Misc
		cooldown = 0;
		// Restarting stateTime gives the first frame a full frameDelay before the timer steps.
		stateTime = GameUtil.getTime(1);

		for (int i = 0; i < 5; i++)
		{
			spawnX[i] = 0;
			spawnY[i] = 0;
		}

		// Animation
		frameDelay = 100;

		// Units
		unit = (byte)GameUtil.getSprite(93).getHeight();

		// Max Speed
		maxSpeed = unit / 2;

		// Dimensions
		rect.width = sprite.getWidth();
		// rect takes this enemy's sprite size before the type cases, some of which use rect.width
		// and rect.height to center the enemy.
		rect.height = sprite.getHeight();

		// Movement
		waiting = false;

		// Offset
		offsetX = 0;
		offsetY = 0;
		customWidth = 0;
		customHeight = 0;

		holdFirstFrame = false;

		// Animation
		switch (type)
		{
			case 0:
				behavior = 0;
				// allocFrames reads behavior, so each case sets behavior first. Here the counts
				// {6,5,1} put walk frames at 0-5, hop frames at 6-10 and the death frame at 11.
				allocFrames();
				frameCounts[0] = 6;
				frameCounts[1] = 5;
				frameCounts[2] = 1;
				endAnim = 2;

				// Integer scaling: with unit 32, speed is 32 * 2 / 5 = 12 pixels.
				speed = unit * 2 / 5;
				health = 1;
				attackPower = 1;
				scoreValue = 25;
				// Feeds getBounds: a negative offsetX of unit * 3 / 8 (12 pixels for unit 32)
				// trims that much off the left of the hitbox.
				setOffsets(-unit * 3 / 8, 0, 0, 0);
				break;

			case 1:
				rect.y += unit / 8;
				behavior = 1;
				allocFrames();
				frameCounts[0] = 1;
				frameCounts[1] = 1;
				frameCounts[2] = 1;
				frameCounts[3] = 1;
				frameCounts[4] = 1;
				frameCounts[5] = 1;
				endAnim = 5;

				speed = unit * 2 / 5;
				health = 2;
				attackPower = 8;
				scoreValue = 100;
				setOffsets(-unit * 3 / 8, -unit, 0, 0);
				// -1 defers the firing clock until the first update, which backdates it.
				actionTime = -1;

				spawnX[0] = 41;
				spawnX[1] = 24;
				spawnX[2] = 39;
				spawnX[3] = 37;
				spawnX[4] = 20;

				spawnY[0] = 22;
				spawnY[1] = 55;
				spawnY[2] = 46;
				spawnY[3] = 5;
				spawnY[4] = 0;
				break;

			case 2:
				// Moves the sprite so its center lands one unit right of and one unit below the
				// given position: x += unit - width / 2.
				rect.x += unit - rect.width / 2;
				rect.y += unit - rect.height / 2;

				behavior = 1;
				allocFrames();
				frameCounts[0] = 1;
				frameCounts[1] = 1;
				frameCounts[2] = 1;
				frameCounts[3] = 1;
				frameCounts[4] = 1;
				// The death substate has no frames, so the sprite disappears on death (frame -1,
				// since holdFirstFrame is false).
				frameCounts[5] = 0;
				endAnim = 5;

				speed = 0;
				health = 6;
				attackPower = 8;
				scoreValue = 400;
				// Aerial enemies are finished at once by takeDamage instead of playing a fall.
				aerial = true;
				solid = false;
				actionTime = -1;

				spawnX[0] = 24;
				spawnX[1] = 11;
				spawnX[2] = 21;
				spawnX[3] = 21;
				spawnX[4] = 11;

				spawnY[0] = 12;
				spawnY[1] = 24;
				spawnY[2] = 21;
				spawnY[3] = 3;
				spawnY[4] = 0;
				break;

			case 3:
				rect.y += unit / 2;

				behavior = 2;
				allocFrames();
				frameCounts[0] = 1;
				frameCounts[1] = 1;
				frameCounts[2] = 1;
				endAnim = 2;

				speed = unit * 2 / 5;
				health = 6;
				attackPower = 8;
				scoreValue = 400;
				setOffsets(0, -unit * 5 / 4, 0, 0);
				actionTime = -1;

				spawnX[0] = 64;

				spawnY[0] = 22;
				break;

			case 4:
				behavior = 3;
				allocFrames();
				frameCounts[0] = 1;
				frameCounts[1] = 5;
				frameCounts[2] = 1;
				endAnim = 2;

				speed = unit * 2 / 5;
				health = 3;
				attackPower = 8;
				scoreValue = 100;
				setOffsets(-unit * 3 / 8, -unit, 0, 0);
				actionTime = -1;

				spawnX[0] = 44;

				spawnY[0] = 0;
				break;

			case 5:
				rect.x -= unit;

				behavior = 4;
				allocFrames();
				frameCounts[0] = 2;
				frameCounts[1] = 2;
				frameCounts[2] = 4;
				frameCounts[3] = 1;
				endAnim = 3;

				speed = unit * 4 / 5;
				health = 1;
				attackPower = 1;
				scoreValue = 25;
				setOffsets(-unit * 3 / 8, -unit * 3 / 8, 0, 0);
				actionTime = GameUtil.getTime(1);
				break;

			case 6:
				behavior = 5;
				allocFrames();
				frameCounts[0] = 2;
				frameCounts[1] = 1;
				frameCounts[2] = 1;
				endAnim = 2;

				// Fixed one-pixel speed, not derived from unit.
				speed = 1;
				health = 6;
				attackPower = 1;
				scoreValue = 400;
				// Starting the clock at creation keeps behavior 5's burst at least 2000 ms away.
				actionTime = GameUtil.getTime(1);
				frameDelay = 500;

				spawnX[0] = 16;

				spawnY[0] = 16;
				break;

			case 12:
				behavior = 9;
				allocFrames();
				frameCounts[0] = 2;
				frameCounts[1] = 2;
				frameCounts[2] = 4;
				frameCounts[3] = 1;
				enraged = true;
				aerial = true;

				endAnim = 3;

				speed = unit * 2 / 5;
				health = 2;
				attackPower = 8;
				scoreValue = 200;

				break;

			// Falls through into type 13's settings. Frame 3 is where substate 1 begins with
			// counts {3,3,1}, and aerial makes behavior 10 switch to platform patrol.
			case 14:
				frame = 3;
				aerial = true;
			case 13:
				rect.y -= unit / 8;

				behavior = 10;
				allocFrames();
				frameCounts[0] = 3;
				frameCounts[1] = 3;
				frameCounts[2] = 1;

				endAnim = 2;

				// unit / 10 rounds to 0 when unit is below 10, so speed is raised to 1 to keep the
				// enemy moving.
				speed = unit / 10;
				if (speed == 0)
					speed = 1;
				health = 1;
				attackPower = 8;
				scoreValue = 25;
				break;

			case 7:
				rect.y += unit / 2;

				behavior = 13;
				allocFrames();
				frameCounts[0] = 1;
				frameCounts[1] = 1;
				frameCounts[2] = 1;
				endAnim = 2;

				speed = unit * 2 / 5;
				health = 2;
				attackPower = 8;
				scoreValue = 400;
				setOffsets(0, -unit, 0, 0);
				actionTime = GameUtil.getTime(1);

				spawnX[0] = 64;

				spawnY[0] = 22;

				aerial = true;
				enraged = true;
				break;

			case 8:

				behavior = 1;
				allocFrames();
				frameCounts[0] = 1;
				frameCounts[1] = 1;
				frameCounts[2] = 1;
				frameCounts[3] = 1;
				frameCounts[4] = 1;
				frameCounts[5] = 1;
				endAnim = 5;

				speed = unit * 2 / 5;
				health = 20;
				attackPower = 8;
				scoreValue = 800;
				setOffsets(-unit * 3 / 8, -unit, 0, 0);
				actionTime = GameUtil.getTime(1);

				spawnX[0] = 41;
				spawnX[1] = 24;
				spawnX[2] = 39;
				spawnX[3] = 37;
				spawnX[4] = 20;

				spawnY[0] = 22;
				spawnY[1] = 55;
				spawnY[2] = 46;
				spawnY[3] = 5;
				spawnY[4] = 0;
				break;

			case 9:
				rect.y += unit / 4;

				behavior = 2;
				allocFrames();
				frameCounts[0] = 1;
				frameCounts[1] = 1;
				frameCounts[2] = 1;
				endAnim = 2;

				speed = unit * 2 / 5;
				health = 8;
				attackPower = 8;
				scoreValue = 400;
				actionTime = -1;

				spawnX[0] = 42;

				spawnY[0] = 17;
				break;

			case 10:
				rect.y -= unit / 8;
				behavior = 7;
				allocFrames();
				frameCounts[0] = 5;
				frameCounts[1] = 3;
				frameCounts[2] = 0;
				actionTime = GameUtil.getTime(1);
				frameDelay = 150;
				endAnim = 2;

				speed = unit * 2 / 5;
				health = 2;
				attackPower = 8;
				scoreValue = 400;
				break;

			case 11:

				behavior = 8;
				allocFrames();
				frameCounts[0] = 2;
				frameCounts[1] = 1;
				frameCounts[2] = 4;
				frameCounts[3] = 1;
				endAnim = 3;

				speed = unit * 2 / 5;
				health = 1;
				attackPower = 8;
				scoreValue = 100;
				spawnX[0] = 35;

				spawnY[0] = 40;
				break;

			case 15:
				rect.y += unit / 4;

				behavior = 11;
				allocFrames();
				actionTime = GameUtil.getTime(1);
				frameCounts[0] = 1;
				frameCounts[1] = 3;
				frameCounts[2] = 1;
				// The generator attempts a spawn at most once every 3000 ms; waiting holds the
				// last frame of each substate.
				cooldown = 3000;
				waiting = true;
				endAnim = 2;

				speed = 0;
				health = 8;
				attackPower = 8;
				scoreValue = 200;
				break;

			case 16:

				behavior = 0;
				allocFrames();
				frameCounts[0] = 2;
				frameCounts[1] = 1;
				frameCounts[2] = 1;

				// Starts with an upward velocity of one unit and in substate 1, so behavior 0
				// walks only after it lands.
				velocityY = -unit;
				subState = 1;
				endAnim = 2;

				speed = unit * 2 / 5;
				health = 1;
				attackPower = 8;
				scoreValue = 25;
				break;

			case 17:

				behavior = 0;
				allocFrames();
				frameCounts[0] = 2;
				frameCounts[1] = 2;
				frameCounts[2] = 1;
				endAnim = 2;

				speed = unit * 2 / 5;
				health = 2;
				attackPower = 8;
				scoreValue = 200;
				break;

			case 18:
				behavior = 11;
				allocFrames();
				actionTime = GameUtil.getTime(1);
				frameCounts[0] = 1;
				frameCounts[1] = 1;
				frameCounts[2] = 0;
				cooldown = 3000;
				waiting = true;
				aerial = true;

				endAnim = 2;

				speed = 0;
				health = 12;
				attackPower = 8;
				scoreValue = 400;
				break;


			case 19:

				behavior = 12;
				allocFrames();
				frameCounts[0] = 2;
				frameCounts[1] = 1;
				aerial = true;
				solid = false;

				endAnim = 1;

				speed = unit / 10;
				if (speed == 0)
					speed = 1;
				health = 1;
				attackPower = 8;
				scoreValue = 25;
				break;

			case 22:

				rect.y += unit / 4;

				behavior = 2;
				allocFrames();
				frameCounts[0] = 1;
				frameCounts[1] = 1;
				frameCounts[2] = 1;
				endAnim = 2;

				speed = 0;
				health = 25;
				attackPower = 8;
				scoreValue = 200;
				// Facing left, so its launch point is measured from the right edge of rect.
				facingRight = false;
				aerial = true;
				actionTime = -1;

				spawnX[0] = 24;

				spawnY[0] = 16;
				// Overrides the constructor's random delay, so behavior 2 fires on a fixed 3500 ms
				// interval.
				attackDelay = 0;
				break;

			case 23:

				behavior = 1;
				allocFrames();
				frameCounts[0] = 1;
				frameCounts[1] = 1;
				frameCounts[2] = 1;
				frameCounts[3] = 1;
				frameCounts[4] = 1;
				frameCounts[5] = 1;
				endAnim = 5;

				speed = unit * 2 / 5;
				health = 50;
				attackPower = 8;
				scoreValue = 0;
				setOffsets(-unit * 3 / 8, -unit, 0, 0);
				// Backdating by 3500 ms puts the clock deep into the first watch interval of 2500
				// + attackDelay; with attackDelay 800 the threshold is 3300, so the first update
				// fires.
				actionTime = GameUtil.getTime(1) - 3500;

				charging = false;

				spawnX[0] = 41;
				spawnX[1] = 24;
				spawnX[2] = 39;
				spawnX[3] = 37;
				spawnX[4] = 20;

				spawnY[0] = 22;
				spawnY[1] = 55;
				spawnY[2] = 46;
				spawnY[3] = 5;
				spawnY[4] = 0;
				break;

			case 20:
				rect.y += unit / 2;

				behavior = 6;
				physicsEnabled = false;
				allocFrames();
				frameCounts[0] = 1;
				frameCounts[1] = 0;
				frameCounts[2] = 0;
				frameCounts[3] = 0;
				endAnim = 3;

				speed = unit / 2;
				health = 50;
				attackPower = 8;
				scoreValue = 10000;
				actionTime = GameUtil.getTime(1);

				spawnX[0] = 56;
				spawnY[0] = 112;
				aerial = true;
				// Behavior 6 keeps moving only while velocityX is nonzero, so the boss starts
				// already walking left.
				velocityX = -speed;
				// Substates 1-3 have no frames; holdFirstFrame shows frame 0 in them instead of
				// hiding the boss.
				holdFirstFrame = true;
				break;

			case 21:

				behavior = 12;
				allocFrames();
				frameCounts[0] = 2;
				frameCounts[1] = 1;

				frameDelay = 300;
				aerial = true;
				solid = false;

				endAnim = 1;

				// With unit 32 this is 64 / 10 = 6 pixels.
				speed = unit * 2 / 10;
				health = 2;
				attackPower = 8;
				scoreValue = 200;
				break;
		}

		// Converts sixteenths of a unit to pixels: with unit 32, spawnX 41 becomes 82 and spawnY
		// 22 becomes 44. Types with no launch points keep zeros.
		for (int i = 0; i < 5; i++)
		{
			spawnX[i] = spawnX[i] * unit / 16;
			spawnY[i] = spawnY[i] * unit / 16;
		}

		finished = false;
	}

	/**
	 * Sizes frameCounts to the substate count of the current behavior, indexed by behavior 0 to
	 * 13; entries a type does not fill stay 0.
	 */
	private void allocFrames()
	{
		// Anim count
		int[] animCounts = new int[]{3, 6, 3, 3, 4, 3, 4, 3, 4, 4, 3, 3, 2, 3};
		frameCounts = new byte[animCounts[behavior]];
	}

	public Enemy(int id, int x, int y, boolean right, boolean isSolid, Player player, World theWorld, byte t, byte v, int offsets, boolean isAerial, boolean isFlipped)
	{
		sprite = GameUtil.getSprite(id);
		drawing = false;
		updating = false;

		flipped = isFlipped;

		// Set bodyRect
		bodyRect = new Rect();
		// rect and bodyRect both start at the given position; reset may then shift rect per type.
		rect.x = bodyRect.x = x;
		rect.y = bodyRect.y = y;

		facingRight = right;

		target = player;
		type = t;
		world = theWorld;
		variant = v;
		solid = isSolid;
		// Initial extra firing delay, taken from GameUtil.random(500, 1500).
		attackDelay = GameUtil.random(500, 1500);

		enraged = false;
		// -1 means not flashing; draw and takeDamage both test it.
		flashStart = -1;
		flashOn = false;
		scoreValue = 0;

		bounds = new Rect();
		// x of -1 marks the arena bounds as not yet fetched; behavior 6 takes
		// world.level.arena.bounds on its first move.
		bounds.x = -1;

		aerial = isAerial;
		deathTime = 0;
		physicsEnabled = true;
		active = true;

		// Get info
		reset();
	}

	public final void onStep(int id) { }

	/**
	 * Marks the enemy as grounded; behaviors 4 and 8 read onGround to leave their waiting
	 * substates.
	 */
	public final void wake()
	{
		onGround = true;
	}

	/**
	 * Only type 0 reacts: it stops and is finished. Other types ignore the call.
	 */
	public final void deactivate()
	{
		switch (type)
		{
			case 0:
				active = false;
				finished = true;
				break;
		}
	}

	/**
	 * Only the listed types reverse. Velocity and facing flip together, so behaviors that rebuild
	 * velocityX from facingRight keep the new direction.
	 */
	public final void turnAround()
	{
		switch (type)
		{
			case 0:
			case 6:
			case 10:
			case 12:
			case 13:
				velocityX *= -1;
				facingRight = !facingRight;
				break;
		}
	}

	private void spawnProjectile(int x, int y, int velX, int velY)
	{
		// Variant picks the sprite and parameters. Subtracting half the sprite size makes x,y the
		// projectile's center; variants outside 0-5 add nothing.
		Projectile p = null;

		switch (variant)
		{
			case 0:
				p = new Projectile(
								x - GameUtil.getSprite(76).getWidth() / 2,
								y - GameUtil.getSprite(76).getHeight() / 2,
								20, true, velX, velY, true, false, facingRight,
								5000, false, 0, 76,
								(byte)0, false, 12, world, 0, false, false);
				break;

			case 1:
				p = new Projectile(
								x - GameUtil.getSprite(77).getWidth() / 2,
								y - GameUtil.getSprite(77).getHeight() / 2,
								20, true, velX, velY, false, false, facingRight,
								3500, false, 0, 77,
								(byte)12, true, 12, world, 0, false, false);
				break;

			case 2:
				p = new Projectile(
								x - GameUtil.getSprite(78).getWidth() / 2,
								y - GameUtil.getSprite(78).getHeight() / 2,
								250, true, velX, velY, true, false, facingRight,
								5000, false, 0, 78,
								(byte)0, false, 12, world, 0, false, false);
				break;

			case 3:
				p = new Projectile(
								x - GameUtil.getSprite(44).getWidth() / 2,
								y - GameUtil.getSprite(44).getHeight() / 2,
								50, false, velX, velY, true, false, true,
								5000, false, 0, 44,
								(byte)12, true, 20, world, 0, false, false);
				break;

			case 4:
				p = new Projectile(
								x - GameUtil.getSprite(247).getWidth() / 2,
								y - GameUtil.getSprite(247).getHeight() / 2,
								20, true, velX, velY, false, false, facingRight,
								3500, false, 0, 247,
								(byte)0, false, 12, world, 0, false, false);
				break;

			// Ignores velX and velY, and sits left of x by its own width plus 2.5 units.
			case 5:
				p = new Projectile(
								x - GameUtil.getSprite(249).getWidth() - unit * 5 / 2,
								y - GameUtil.getSprite(249).getHeight() / 2 + unit / 4,
								20, true, 0, 0, true, false, facingRight,
								1200, false, 0, 249,
								(byte)0, false, 12, world, 0, false, false);
				break;
		}

		if (p != null)
			world.add(p);
	}

	/**
	 * Each call steps the animation, then runs the branch for this enemy's behavior.
	 */
	public final void update()
	{
		// Clearing the cache makes getBounds rebuild the hitbox from this update's position and
		// offsets.
		cachedBounds = null;
		long stateDiff = GameUtil.getTime(1) - stateTime;

		int centerX = rect.x + rect.width / 2;
		// Uses the target's getBounds, so its hitbox offsets count toward its center.
		int targetCenterX = (target.getBounds().x + target.getBounds().width / 2);

		// The death animation runs 750 ms before removal.
		if (!finished)
			if (deathTime != 0)
			{
				// deathTime is nonzero only after takeDamage has killed the enemy.
				if (GameUtil.getTime(1) - deathTime > 750)
					finished = true;
			}

		boolean pushFrame = false;
		boolean cycleFinished = false;

		// Frame timer
		if (stateDiff > frameDelay)
		{
			// A frame step happens only when more than frameDelay ms have passed since the last
			// step or substate change.
			stateTime = GameUtil.getTime(1);
			frame++;
			pushFrame = true;

			int total = 0;
			// total is one past the last frame of the current substate. With counts {6,5,1} in
			// substate 1, total is 11: frame 11 wraps to 6, or stays at 10 while waiting.
			for (int i = 0; i <= subState; i++)
				total += frameCounts[i];

			// Refresh cycle
			if (frame >= total)
			{
				if (waiting)
					frame = total - 1;
				else
					frame = total - frameCounts[subState];
				// Lets behaviors 3 and 4 react when a substate's animation completes.
				cycleFinished = true;
			}

			// A substate with no frames gives -1, which draw skips, or 0 with holdFirstFrame.
			if (frameCounts[subState] == 0)
				if (holdFirstFrame)
					frame = 0;
				else
					frame = -1;
		}

		switch (behavior)
		{
			// Walk, hop at ledges
			case 0:
			{
				// Edge detection
				Rect levelBounds = world.level.getViewRect();
				// Finishes the enemy once it is fully past the side of the view it is heading
				// toward.
				if (facingRight && rect.x >= levelBounds.x + levelBounds.width || !facingRight && rect.x + rect.width <= levelBounds.x)
				{
					finished = true;
					break;
				}

				switch (subState)
				{
					// Walk
					case 0:
						// Ledge check
						velocityX = (facingRight) ? speed : -speed;
						Rect point = new Rect();
						point.y = rect.y + rect.height;
						point.height = unit;
						point.x = (facingRight) ? rect.x + rect.width + unit : rect.x - unit;
						point.width = unit;
						// The probe is a one-unit square just below the feet and one unit beyond
						// the leading edge; no floor tile there means a drop ahead. The hop speed
						// is -(speed * 3) / 2, so -18 for speed 12.
						if (onGround)
							if (!world.level.hasTile(point, Collisions.FLOOR))
							{
								// Hop at the ledge
								velocityY = -(speed * 3) / 2;
								onGround = false;
								waiting = true;
								// waiting holds the last hop frame until the enemy lands.
								setSubState((byte)1);
							}
						break;

					// Land and walk again
					case 1:
						if (onGround)
						{
							waiting = false;
							setSubState((byte)0);
						}
						break;

					// Death
					case 2:
						// Ends once velocityY exceeds unit / 4; takeDamage first sets it negative
						// for the knock-back.
						if (velocityY > unit / 4)
							finished = true;
						break;
				}
				break;
			}

			// Turret aiming at the target
			case 1:
			{
				// Backdating makes the first shot come 1250 + attackDelay ms after the first
				// update instead of 2500 + attackDelay.
				if (actionTime == -1)
					actionTime = GameUtil.getTime(1) - 1250;

				if (type == 23)
				{
					// Type 23 destroys itself 500 ms after its shot; the return skips the rest of
					// this update.
					if (charging)
						if ((GameUtil.getTime(1) - actionTime) > 500)
						{
							takeDamage(999);
							return;
						}
				}

				// Watch
				if (subState != 5)
					switch (getDirectionToTarget())
					{
						// Above
						case 0:
							// Unless dying, the turret re-aims every update: direction codes map
							// to substate 4 (up), 3 (diagonal up), 0 (side), 2 (diagonal down) and
							// 1 (down), and facingRight picks the side.
							setSubState((byte)4);
							break;

						// Up Right
						case 1:
							setSubState((byte)3);
							facingRight = true;
							break;

						// Right
						case 2:
							setSubState((byte)0);
							facingRight = true;
							break;

						// Down Right
						case 3:
							setSubState((byte)2);
							facingRight = true;
							break;

						// Below
						case 4:
							setSubState((byte)1);
							break;

						// Down Left
						case 5:
							setSubState((byte)2);
							facingRight = false;
							break;

						// Left
						case 6:
							setSubState((byte)0);
							facingRight = false;
							break;

						// Up Left
						case 7:
							setSubState((byte)3);
							facingRight = false;
							break;
					}

				// Fire
				int x = rect.x;
				int y = rect.y;
				int velX = 0;
				int velY = 0;
				switch (subState)
				{
					// Fire sideways
					case 0:
						// Facing left, the launch point is mirrored from the right edge: rect.x
						// 100, width 64 and spawnX 82 give 182 facing right and 82 facing left.
						x = (facingRight) ? rect.x + spawnX[0] : rect.x + rect.width - spawnX[0];
						y = rect.y + spawnY[0];
						// unit / 3 is 10 pixels for unit 32.
						velX = (facingRight) ? unit / 3 : -unit / 3;
						velY = 0;
						break;

					// Fire down
					case 1:
						x = (facingRight) ? rect.x + spawnX[1] : rect.x + rect.width - spawnX[1];
						y = rect.y + spawnY[1];
						velX = 0;
						velY = unit / 3;
						break;

					// Fire diagonally down
					case 2:
						x = (facingRight) ? rect.x + spawnX[2] : rect.x + rect.width - spawnX[2];
						y = rect.y + spawnY[2];
						velX = (facingRight) ? unit / 3 : -unit / 3;
						velY = unit / 3;
						break;

					// Fire diagonally up
					case 3:
						x = (facingRight) ? rect.x + spawnX[3] : rect.x + rect.width - spawnX[3];
						y = rect.y + spawnY[3];
						velX = (facingRight) ? unit / 3 : -unit / 3;
						velY = -unit / 3;
						break;

					// Fire up
					case 4:
						x = (facingRight) ? rect.x + spawnX[4] : rect.x + rect.width - spawnX[4];
						y = rect.y + spawnY[4];
						velX = 0;
						velY = -unit / 3;
						break;

					// Death
					case 5:
						// Types 2 and 23 finish as soon as they reach death; the others wait for
						// the knock-back fall.
						if (type == 2 || type == 23 || (velocityY > unit / 4))
							finished = true;
						break;
				}

				// Finished watching?
				if ((GameUtil.getTime(1) - actionTime) > 2500 + attackDelay)
					if (subState != 5)
					{
						// The shot fires once 2500 + attackDelay ms have passed. Type 23 triples
						// its velocity and arms its self-destruct.
						if (type == 23)
						{
							velX *= 3;
							velY *= 3;
							charging = true;
						}

						spawnProjectile(x, y, velX, velY);
						actionTime = GameUtil.getTime(1);
						attackDelay = GameUtil.random(500, 1500);
					}
				break;
			}

			// Stationary shooter
			case 2:
			{
				// Backdating by 2200 makes the first shot come 1300 + attackDelay ms after the
				// first update.
				if (actionTime == -1)
					actionTime = GameUtil.getTime(1) - 2200;

				switch (subState)
				{
					// Wait
					case 0:
						// Shoot
						if (GameUtil.getTime(1) - actionTime > 3500 + attackDelay)
						{
							int x = (facingRight) ? rect.x + spawnX[0] : rect.x + rect.width - spawnX[0];
							int y = rect.y + spawnY[0];
							int velX = (facingRight) ? unit / 3 : -unit / 3;
							spawnProjectile(x, y, velX, 0);

							actionTime = GameUtil.getTime(1);
							setSubState((byte)1);
						}
						break;

					// Back to waiting on the next frame
					case 1:
						// Substate 1 shows the firing frame only until the next frame step.
						if (pushFrame)
							setSubState((byte)0);
						break;

					// Death
					case 2:
						if (velocityY > unit / 4)
							finished = true;
						break;
				}
				break;
			}
			// Lob projectiles at the target
			case 3:
			{
				// Backdating by 1800 allows the first throw 1200 ms after the first update,
				// provided the enemy is visible.
				if (actionTime == -1)
					actionTime = GameUtil.getTime(1) - 1800;
				if (targetCenterX > centerX)
					facingRight = true;
				else
					facingRight = false;

				switch (subState)
				{
					// Wait
					case 0:
						// The wait only ends while the enemy is on screen.
						if (world.level.isVisible(rect))
							if (GameUtil.getTime(1) - actionTime > 3000)
							{
								actionTime = GameUtil.getTime(1);
								setSubState((byte)1);
							}
						break;

					// Throw
					case 1:
						// frame is absolute: counts {1,5,1} put throw frames at 1-5, so the
						// release happens on the step that reaches the second throw frame.
						if (frame == 2)
							if (pushFrame)
							{
								int x = (facingRight) ? rect.x + spawnX[0] : rect.x + rect.width - spawnX[0];
								int y = rect.y + spawnY[0];

								// Fire projectile at Player location with arc
								int centerY = rect.y + rect.height / 2;
								int targetCenterY = target.getBounds().y + target.getBounds().height / 2;
								int disX = targetCenterX - centerX;
								int disY = targetCenterY - centerY;
								int mult = unit * 3 / 4;
								// Example with unit 32: mult 24 and divisor 20. A target 40 px
								// lower gives invDisY 2 and totalMult 26, so disX 130 becomes
								// finalX 5.
								int invDisY = disY / (unit * 5 / 8);
								int totalMult = mult + invDisY;

								if (totalMult < 3)
									totalMult = 3;

								// A target far above can push totalMult negative; the floor of 3
								// keeps the divisor positive (disY -600 gives 24 - 30 = -6, raised
								// to 3). finalX is then clamped to ±maxSpeed, which is unit / 2.
								int finalX = disX / totalMult;

								if (finalX > 0)
									if (finalX > maxSpeed)
										finalX = maxSpeed;
								if (finalX < 0)
									if (finalX < -maxSpeed)
										finalX = -maxSpeed;

								// Vertical launch speed is fixed at -unit * 3 / 4 (-24 for unit
								// 32); only the horizontal part aims.
								spawnProjectile(x, y, finalX, -unit * 3 / 4);
							}
						// Returns to waiting once the throw animation wraps.
						if (cycleFinished)
							setSubState((byte)0);
						break;

					// Death
					case 2:
						if (velocityY > unit / 4)
							finished = true;
						break;
				}

				break;
			}

			// Fly across the screen
			case 4:
			{
				// Edge detection
				Rect levelBounds = world.level.getViewRect();
				if (facingRight && rect.x >= levelBounds.x + levelBounds.width || !facingRight && rect.x + rect.width <= levelBounds.x)
				{
					finished = true;
					break;
				}

				switch (subState)
				{
					// Wait
					case 0:
						// Cycle: wait on the ground, play the jump animation, fly, and fall back
						// to waiting whenever the enemy leaves the ground.
						if (onGround)
						{
							// Offsets change with each phase so the hitbox follows the pose;
							// update has already cleared cachedBounds.
							setOffsets(-unit * 3 / 8, -unit, 0, 0);
							setSubState((byte)1);
						}
						break;

					// Jump
					case 1:
						if (cycleFinished)
						{
							setOffsets(0, (-unit * 13) / 8, 0, 0);
							setSubState((byte)2);
						}
						break;

					// Fly
					case 2:

						// Turns right once it has drifted left of the camera.
						if (!facingRight)
							if (rect.x < world.getCamera().x)
								facingRight = true;

						velocityX = (facingRight) ? speed : -speed;

						if (!onGround)
							setSubState((byte)0);
						break;

					// Death
					case 3:
						if (velocityY > unit / 4)
							finished = true;
						break;
				}
				break;
			}

			// Walk, burst fire when close
			case 5:
			{
				switch (subState)
				{
					// Walk
					case 0:

						// Watch
						if (getAxisDistance(0) < 50)
						{
							// The 50 is in pixels, not derived from unit; it is compared with the
							// center-to-center horizontal distance.
							setSubState((byte)1);
						}
						else
						{
							velocityX = (facingRight) ? speed : -speed;

							// Ledge check
							Rect point = new Rect();
							point.y = rect.y + rect.height;
							point.height = unit;
							point.x = (facingRight) ? rect.x + rect.width + unit : rect.x - unit;
							point.width = unit;

							// This walker turns at ledges instead of hopping.
							if (onGround)
								if (!world.level.hasTile(point, Collisions.FLOOR))
									facingRight = !facingRight;
						}
						break;

					// Attack
					case 1:
						if (GameUtil.getTime(1) - actionTime > 2000)
						{
							// The dice pick a diagonal or a straight four-shot pattern, with fixed
							// speeds of 2 and 3 pixels. Substate 2 then finishes the enemy on the
							// next update.
							int dice = GameUtil.random(0, 1);

							if (dice == 0)
							{
								spawnProjectile(rect.x + spawnX[0], rect.y + spawnY[0], 2, 2);
								spawnProjectile(rect.x + spawnX[0], rect.y + spawnY[0], -2, -2);
								spawnProjectile(rect.x + spawnX[0], rect.y + spawnY[0], -2, 2);
								spawnProjectile(rect.x + spawnX[0], rect.y + spawnY[0], 2, -2);
							}
							else
							{
								spawnProjectile(rect.x + spawnX[0], rect.y + spawnY[0], 3, 0);
								spawnProjectile(rect.x + spawnX[0], rect.y + spawnY[0], 0, 3);
								spawnProjectile(rect.x + spawnX[0], rect.y + spawnY[0], -3, 0);
								spawnProjectile(rect.x + spawnX[0], rect.y + spawnY[0], 0, -3);
							}
							actionTime = GameUtil.getTime(1);
							setSubState((byte)2);
						}
						break;

					// Done
					case 2:
						finished = true;
						break;
				}
				break;
			}

			// Arena boss
			case 6:
			{
				switch (subState)
				{
					// Move
					case 0:

						// When the target moves right, the range window shifts ahead of it by 3.5
						// target widths (56 px for width 16).
						int lead = 0;

						if (target.velocityX > 0)
							lead = target.rect.width * 7 / 2;

						int centerPos = rect.x + rect.width / 2;

						// Target x 200 and width 16 give a window of 184-232, or 240-288 with
						// lead. Because && binds tighter than ||, the boss keeps moving while it
						// is moving and outside the window, or within 100 ms of actionTime.
						int left = target.rect.x - target.rect.width;
						int right = target.rect.x + target.rect.width * 2;

						// Boss bounds
						if (bounds.x == -1)
							bounds = world.level.arena.bounds;

						// Keep moving while out of range, or shortly after a shot
						if (velocityX != 0 && (centerPos < left + lead || centerPos > right + lead) || GameUtil.getTime(1) - actionTime <= 100)
						{
							// Steers toward the target only while strictly inside the arena.
							if (rect.x > bounds.x && rect.x + rect.width < bounds.x + bounds.width)
							{
								// Walk right to the target
								if (centerPos < left + lead)
								{
									velocityX = speed;
									// Doubles speed while the target moves right.
									if (target.velocityX > 0)
										velocityX *= 2;
									if (rect.x + velocityX >= bounds.x + bounds.width)
										velocityX = 0;
									// break leaves the subState switch, skipping the stop-and-fire
									// steps below.
									break;
								}

								// Walk left to the target
								if (centerPos > right + lead)
								{
									velocityX = -speed;
									if (rect.x + velocityX <= bounds.x)
										velocityX = 0;
								}
								break;
							}

							// Left the arena
							int fire = (velocityX > 0) ? unit * 3 / 2 : rect.width - unit / 2;
							// Outside the arena: stops and asks world effects to spawn at an
							// offset that depends on the direction it was moving.
							velocityX = 0;
							world.getEffects().spawn(rect.x + fire, rect.y + unit * 4);
							break;
						}

						// In range: stores the velocity so it can be restored after the volley.
						savedSpeed = velocityX;
						velocityX = 0;

						actionTime = GameUtil.getTime(1);
						setSubState((byte)1);
						break;



					// Waiting
					case 1:
						// Fire at target
						if (GameUtil.getTime(1) - actionTime > 750)
						{
							// Drops three shots straight down at unit speed: half a unit left,
							// half a unit right, and at center a quarter unit lower.
							int x = rect.x + spawnX[0] - unit / 2;
							int y = rect.y + spawnY[0];
							spawnProjectile(x, y, 0, unit);

							x = rect.x + spawnX[0] + unit / 2;
							y = rect.y + spawnY[0];
							spawnProjectile(x, y, 0, unit);

							x = rect.x + spawnX[0];
							y = rect.y + spawnY[0] + unit / 4;
							spawnProjectile(x, y, 0, unit);

							velocityX = savedSpeed;
							actionTime = GameUtil.getTime(1);
							setSubState((byte)2);
						}
						break;

					// Wait to resume walking
					case 2:
						// After 800 ms it returns to moving, with a fresh actionTime that also
						// grants the 100 ms of motion above.
						if ((GameUtil.getTime(1) - actionTime) > 800)
						{
							actionTime = GameUtil.getTime(1);
							setSubState((byte)0);
						}

						// Stop once outside the arena
						if (rect.x < bounds.x || rect.x + rect.width > bounds.x + bounds.width)
							velocityX = 0;
						break;

					// Death
					case 3:
						finished = true;
						break;
				}
				break;
			}

			// Walk, hop at ledges
			case 7:
			{
				// Edge detection
				Rect levelBounds = world.level.getViewRect();
				// Same as behavior 0, except death finishes the enemy at once.
				if (facingRight && rect.x >= levelBounds.x + levelBounds.width || !facingRight && rect.x + rect.width <= levelBounds.x)
				{
					finished = true;
					break;
				}

				switch (subState)
				{
					// Walk
					case 0:
						// Ledge check
						velocityX = (facingRight) ? speed : -speed;
						Rect point = new Rect();
						point.y = rect.y + rect.height;
						point.height = unit;
						point.x = (facingRight) ? rect.x + rect.width + unit : rect.x - unit;
						point.width = unit;
						if (onGround)
							if (!world.level.hasTile(point, Collisions.FLOOR))
							{
								// Hop at the ledge
								if (subState == 0)
								{
									velocityY = -(speed * 3) / 2;
									onGround = false;
									waiting = true;
									setSubState((byte)1);
								}
								else
								{
									facingRight = !facingRight;
								}
							}
						break;

					// Land and walk again
					case 1:
						if (onGround)
						{
							waiting = false;
							setSubState((byte)0);
						}
						break;

					// Death
					case 2:
						finished = true;
						break;
				}
				break;
			}

			// Fly, drop shots on the target
			case 8:
			{
				switch (subState)
				{
					// Still
					case 0:
						// Waits to land, then flies.
						if (onGround)
						{
							waiting = false;
							setSubState((byte)2);
						}
						break;

					// Attack
					case 1:
						// Resumes flying 2000 ms after a shot.
						if (GameUtil.getTime(1) - actionTime > 2000)
							setSubState((byte)2);
						break;

					// Fly
					case 2:
					{
						velocityX = (facingRight) ? speed : -speed;
						Rect point = new Rect();
						point.y = rect.y + rect.height;
						point.height = unit;
						point.x = (facingRight) ? rect.x + rect.width + unit : rect.x - unit;
						point.width = unit;

						// Drops when there is a ledge ahead while grounded, or when
						// GameUtil.random(0, 100) returns more than 90.
						if (onGround && !world.level.hasTile(point, Collisions.FLOOR) || GameUtil.random(0, 100) > 90)
						{
							// Moves two pixels down and clears onGround so substate 0 waits for a
							// fresh landing.
							rect.y += 2;
							velocityX = 0;
							onGround = false;
							waiting = true;
							setSubState((byte)0);
							break;
						}

						// When within half a unit horizontally of the target, it may stop and drop
						// one shot at unit / 3 speed.
						if (Math.abs(target.rect.x - rect.x) < unit / 2)
							if (GameUtil.random(0, 100) > 90)
							{
								velocityY = 0;
								velocityX = 0;

								actionTime = GameUtil.getTime(1);
								spawnProjectile(rect.x + spawnX[0], rect.y + spawnY[0], 0, unit / 3);
								setSubState((byte)1);
							}
						break;
					}

					// Death
					case 3:
						finished = true;
						break;
				}
				break;
			}

			// Keep near the target
			case 9:
			{
				switch (subState)
				{
					// Watch
					case 0:
					{
						int targetX = target.rect.x;

						// With unit 32: within 96 px it starts a rest once 1000 ms have passed
						// since the last action.
						if (Math.abs(targetX - rect.x) < unit * 3)
						{
							if (GameUtil.getTime(1) - actionTime > 1000)
							{
								waiting = true;
								setSubState((byte)1);
								actionTime = GameUtil.getTime(1);
							}
							break;
						}
						else
							if (targetX - rect.x > unit * 5)
							{
								// A target more than 5 units (160 px) to the right makes it leave;
								// targets further left, or 3 to 5 units right, get no reaction.
								facingRight = true;
								enraged = false;
								aerial = false;
								setSubState((byte)2);
								break;
							}
						break;
					}
					// Wait
					case 1:
						// Rests 2500 ms with waiting holding the frame.
						if (GameUtil.getTime(1) - actionTime > 2500)
						{
							actionTime = GameUtil.getTime(1);
							waiting = false;
							setSubState((byte)0);
						}
						break;

					// Leave
					case 2:
						{
							// Ledge check
							velocityX = (facingRight) ? speed : -speed;
							Rect point = new Rect();
							point.y = rect.y + rect.height;
							point.height = unit;
							point.x = (facingRight) ? rect.x + rect.width + unit : rect.x - unit;
							point.width = unit;
							if (onGround)
								if (!world.level.hasTile(point, Collisions.FLOOR))
								{
									facingRight = !facingRight;
								}
							break;
						}

						// Death
					case 3:
						if (velocityY > unit / 4)
							finished = true;
						break;
				}
				break;
			}

			// Patrol platforms
			case 10:
			{
				switch (subState)
				{
					// Walk
					case 0:
						// Nothing extra here; control falls to the walking code after the switch.
						break;

					// Hitbox
					case 1:
					{
						Rect point = rect;
						point.height = unit;
						// Turn at the ends of the platform being stood on
						for (int i = 0; i < world.level.platforms.length; i++)
							if (world.level.platforms[i] != null)
								if (Collisions.intersects(world.level.platforms[i].bounds, point))
								{
									// Against the first platform it overlaps, it faces right
									// within one unit of the left end and faces left beyond width
									// minus two units.
									if (rect.x < world.level.platforms[i].bounds.x + unit)
										facingRight = true;
									else
										if (rect.x > world.level.platforms[i].bounds.x + world.level.platforms[i].bounds.width - unit * 2)
											facingRight = false;
									break;
								}
						break;
					}

					// Death
					case 2:
						if (aerial || velocityY > unit / 4)
							finished = true;
						// The return skips the walking code, so a dying enemy stops steering.
						return;

					default:
						// Unknown substates also skip movement.
						return;
				}

				// Aerial patrollers (type 14) switch to platform patrol on their first update;
				// type 13 stays in substate 0.
				if (aerial && subState == 0)
					setSubState((byte)1);

				// Walk
				velocityX = (facingRight) ? speed : -speed;

				// Ledge check
				Rect point = new Rect();
				point.y = rect.y + rect.height;
				point.height = unit;
				point.x = (facingRight) ? rect.x + rect.width + unit : rect.x - unit;
				point.width = unit;

				// Both patrol modes also turn back at ledges.
				if (onGround)
					if (!world.level.hasTile(point, Collisions.FLOOR))
						facingRight = !facingRight;
				break;
			}

			// Enemy Generator
			case 11:
			{
				switch (subState)
				{
					// Watch
					case 0:
						// Generate
						if (GameUtil.getTime(1) - actionTime > cooldown)
						{
							// The generator fires once the cooldown has passed since actionTime.
							actionTime = GameUtil.getTime(1);

							switch (type)
							{
								case 15:
									// The spawn only counts when spawn returns true; if it
									// fails, the generator tries again after the next cooldown.
									if (world.spawn(31, rect.x, rect.y, rect, (byte)16, (byte)-1, false, false, false))
										setSubState((byte)1);
									break;

								case 18:
									if (world.spawn(34, rect.x, rect.y, rect, (byte)19, (byte)-1, false, false, false))
										setSubState((byte)1);
									break;
							}
						}
						break;

					// Recover
					case 1:
						// Pauses 1000 ms after a successful spawn.
						if (GameUtil.getTime(1) - actionTime > 1000)
						{
							actionTime = GameUtil.getTime(1);
							setSubState((byte)0);
						}
						break;

					// Death
					case 2:
						finished = true;
						break;
				}
				break;
			}

			// Home in on the target
			case 12:
			{
				// Edge detection
				Rect levelBounds = world.level.getViewRect();
				if (facingRight && rect.x >= levelBounds.x + levelBounds.width || !facingRight && rect.x + rect.width <= levelBounds.x)
				{
					finished = true;
					break;
				}

				switch (subState)
				{
					// Search
					case 0:
						// Look for player
						facingRight = (target.rect.x - rect.x > 0);

						// Aligned when target.rect.y - rect.y lies strictly between 0 and 2 units
						// (1 to 63 px for unit 32); then it homes horizontally.
						if (Math.abs((target.rect.y - rect.y) - unit) < unit)
						{
							waiting = false;
							// Type 19 stops moving vertically; type 21 keeps drifting at speed,
							// upward when velocityY is 0 or negative.
							velocityY = (type != 21) ? 0 : ((velocityY > 0) ? speed : -speed);

							velocityX = (target.rect.x - rect.x > 0) ? speed : -speed;
						}
						else
						{
							waiting = true;
							// Otherwise it closes the vertical gap at double speed, holding its
							// frame.
							velocityY = (target.rect.y - rect.y > 0) ? speed * 2 : -speed * 2;
						}
						break;

					// Death
					case 1:
						finished = true;
						break;
				}
				break;
			}

			// Spread shot upward
			case 13:
			{
				switch (subState)
				{
					// Wait
					case 0:

						// While visible, fires every 3000 ms: three shots upward at unit speed
						// with horizontal spread -unit / 4, 0 and unit / 4, then stays unenraged
						// for 1500 ms.
						if (world.level.isVisible(rect))
							if (GameUtil.getTime(1) - actionTime > 3000)
							{
								int x = rect.x;
								int y = rect.y - unit / 2;

								spawnProjectile(x, y, -unit / 4, -unit);
								spawnProjectile(x, y, 0, -unit);
								spawnProjectile(x, y, unit / 4, -unit);
								actionTime = GameUtil.getTime(1);
								enraged = false;
								setSubState((byte)1);
							}
						break;

					// Shoot
					case 1:
						if (GameUtil.getTime(1) - actionTime > 1500)
						{
							enraged = true;
							setSubState((byte)0);
						}

						break;

					// Death
					case 2:
						finished = true;
						break;
				}
				break;
			}
		}
	}

	/**
	 * Draws at the offset plus rect; frame -1 draws nothing, and facing left uses drawFlipped with
	 * the same frame.
	 */
	public final void draw(Graphics g, int x, int y)
	{
		drawing = true;

		// Flashing active
		boolean blit = true;
		// Flashing alternates on each draw call; flashOn starts false, so the first draw after a
		// hit is skipped.
		if (flashStart > 0)
		{
			// Flash Interval
			if (!flashOn)
				blit = false;

			// After 200 ms flashStart returns to -1, which also lets takeDamage apply damage
			// again.
			flashOn = !flashOn;

			// Flash Ending Check
			if (GameUtil.getTime(1) - flashStart > 200)
				flashStart = -1;
		}

		// Draw current frame
		if (blit)
			if (frame != -1)
				if (facingRight)
					sprite.draw(g, x + rect.x, y + rect.y, frame, Graphics.TOP | Graphics.LEFT);
				else
					sprite.drawFlipped(g, x + rect.x, y + rect.y, frame, Graphics.TOP | Graphics.LEFT);

		drawing = false;
	}

	/**
	 * Finishes the enemy once scrolling has left it behind, checking the side that matches
	 * scrollDirection.
	 */
	public final void checkOffscreen()
	{
		Rect levelBounds = world.level.getViewRect();

		// Arena boss
		if (behavior == 6)
		{
			// The arena boss finishes only once the view's left edge passes the arena's right
			// edge; the scroll checks are skipped.
			if (levelBounds.x > world.level.arena.bounds.x + world.level.arena.bounds.width)
				finished = true;
			return;
		}

		// Off the left edge
		if (world.level.scrollDirection == 0)
		{
			// scrollDirection 0: gone once the right edge is left of the view.
			if (rect.x + rect.width < levelBounds.x)
				finished = true;
		}
		// Off the right edge
		else
			if (world.level.scrollDirection == 2)
			{
				// scrollDirection 2: gone once the left edge is right of the view.
				if (rect.x > levelBounds.x + levelBounds.width)
					finished = true;
			}
			// Off the bottom edge
			else
				if (world.level.scrollDirection == 1)
				{
					// scrollDirection 1: gone once the top is below the view.
					if (rect.y > levelBounds.y + levelBounds.height)
						finished = true;
				}
	}

	public final void onDamaged(int dir) { }

	public final void takeDamage(int damage)
	{
		// Damage applies only when not flashing and not dying. Each hit starts a 200 ms flash that
		// blocks further damage, so health 6 with damage 1 takes six separate hits.
		if (flashStart < 0 && subState != endAnim)
		{
			flashStart = GameUtil.getTime(1);
			// Hits during a flash fall through to the health check without changing health.
			health = health - damage;
		}

		if (health > 0)
			return;

		// Death
		if (subState != endAnim)
		{
			// Knock-back
			switch (type)
			{
				// Knock-back is -(speed * 3) / 2, so -18 for speed 12. Types with speed 0 get
				// none, and types not listed keep their velocity.
				case 0:
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 11:
				case 12:
				case 16:
				case 17:
				case 23:
					velocityY = -(speed * 3) / 2;
					break;

				// Uses unit instead of speed: -(32 * 4) / 6 = -21 for unit 32.
				case 13:
					velocityY = -(unit * 4) / 6;
					break;
			}

			// Fade
			if (aerial)
				finished = true;

			// Stop moving
			velocityX = 0;
			// Clearing the flash makes the dead enemy draw on every call. Score is added only
			// here, and the subState check above keeps it to one award.
			flashStart = -1;

			// Reward
			world.session.saveData.stats.score += scoreValue;

			// Animation
			waiting = true;
			// waiting holds the last death frame, and deathTime starts update's 750 ms removal
			// timer.
			setSubState(endAnim);
			deathTime = GameUtil.getTime(1);
		}
	}

	/**
	 * The start frame is the sum of the counts before the new state: with all counts 1, state 3
	 * starts at frame 3, and with {6,5,1}, state 2 starts at frame 11.
	 */
	private void setSubState(byte state)
	{
		int total = 0;
		for (int i = 0; i <= state - 1; i++)
			total += frameCounts[i];
		subState = state;
		frame = total;

		// A substate with no frames hides the sprite (-1) unless holdFirstFrame shows frame 0.
		if (frameCounts[subState] == 0)
			if (holdFirstFrame)
				frame = 0;
			else
				frame = -1;

		// Stats
		stateTime = GameUtil.getTime(1);
	}

	/**
	 * The hitbox is rect shifted by minus the offsets. With offsetX -12 and offsetY -32 it starts
	 * 12 px right and 32 px lower and loses that width and height, unless customWidth or
	 * customHeight replace the size.
	 */
	public final Rect getBounds()
	{
		if (cachedBounds == null)
		{
			cachedBounds = new Rect(rect);
			cachedBounds.x -= offsetX;
			cachedBounds.y -= offsetY;

			if (customWidth == 0 && customHeight == 0)
			{
				cachedBounds.width += offsetX;
				cachedBounds.height += offsetY;
			}
			else
			{
				cachedBounds.width = customWidth;
				cachedBounds.height = customHeight;
			}
		}

		// Returns a copy so callers can change it without touching the cache.
		return new Rect(cachedBounds);
	}

	private void setOffsets(int x, int y, int w, int h)
	{
		offsetX = x;
		offsetY = y;
		customWidth = w;
		customHeight = h;
	}

	/**
	 * Center-to-center distance to the target on one axis: 0 horizontal, 1 vertical, and 0 for any
	 * other value.
	 */
	private int getAxisDistance(int axis)
	{
		Rect source = new Rect();
		Rect dest = new Rect();

		source.x = rect.x + rect.width / 2;
		source.y = rect.y + rect.height / 2;

		source.height = 1;
		source.width = 1;

		dest.x = target.rect.x + target.rect.width / 2;
		dest.y = target.rect.y + target.rect.height / 2;

		dest.height = 1;
		dest.width = 1;

		switch (axis)
		{
			// Horizontal
			case 0:
				return Math.abs(source.x - dest.x);

			// Vertical
			case 1:
				return Math.abs(source.y - dest.y);
		}
		return 0;
	}

	/**
	 * Returns 0-7 clockwise from above (0 up, 2 right, 4 down, 6 left). With unit 32, a target 100
	 * px right and 100 px higher gives 1.
	 */
	private int getDirectionToTarget()
	{
		Rect source = new Rect();
		Rect dest = new Rect();

		source.x = rect.x + rect.width / 2;
		source.y = rect.y + rect.height / 2;

		source.height = 1;
		source.width = 1;

		dest.x = target.rect.x + target.rect.width / 2;
		dest.y = target.rect.y + target.rect.height / 2;

		dest.height = 1;
		dest.width = 1;

		// Within two units horizontally the answer is straight up or down; equal heights count as
		// above.
		if (Math.abs(source.x - dest.x) < unit * 2)
		{
			if (source.y < dest.y)
				// Below
				return 4;

			// Above
			return 0;
		}

		if (source.x < dest.x)
		{
			if (Math.abs(source.y - dest.y) < unit * 2)
				// Right
				return 2;

			if (source.y > dest.y)
				// Up Right
				return 1;

			// Down Right
			return 3;
		}
		else
		{
			if (Math.abs(source.y - dest.y) < unit * 2)
				// Left
				return 6;

			if (source.y > dest.y)
				// Up Left
				return 7;

			// Down Left
			return 5;
		}
	}

	public final boolean isFinished()
	{
		return finished;
	}

	public final void finish()
	{
		finished = true;
	}

	/**
	 * True while in the death substate; takeDamage enters it and it is not left afterwards.
	 */
	public final boolean isDying()
	{
		if (subState == endAnim)
			return true;
		return false;
	}

	public final boolean isSolid()
	{
		return solid;
	}

	public final boolean isEnraged()
	{
		return enraged;
	}

	public final void setTarget(Player player)
	{
		target = player;
	}
}
