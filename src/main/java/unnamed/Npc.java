package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * NPC 精灵。
 * 管理单个 NPC 的显示、移动和死亡图片。
 */
public final class Npc {
	public AnimatedSprite sprite; // NPC 精灵动画
	private int x; // 世界 X 坐标
	private int y; // 世界 Y 坐标
	public int direction; // 面向方向（0=上,1=下,2=左,3=右）
	private boolean standing = true; // 是否站立
	public boolean dead = false; // 是否死亡
	private Image deadImage; // 死亡图片
	private PlayerData party; // 队伍引用
	private int turnCount = 4; // 转向计数
	private int frameTimer; // 帧计时器
	public boolean active; // 是否激活
	public boolean finished; // 是否已完成行为
	public boolean moving; // 是否正在移动
	private int targetX; // 目标 X 坐标
	private int targetY; // 目标 Y 坐标
	private int speed; // 移动速度

	/**
	 * 构造 NPC。
	 *
	 * @param party     队伍数据
	 * @param spriteId  精灵资源 ID
	 * @param dir       初始方向
	 * @param x         起始 X 坐标
	 * @param y         起始 Y 坐标
	 */
	public Npc(PlayerData party, int spriteId, int dir, int x, int y) {
		this.party = party;
		this.direction = dir;
		this.x = x;
		this.y = y;
		this.sprite = new AnimatedSprite("/npc/" + spriteId + ".sprite",
				"/npc/" + spriteId + ".png");
		// With fewer than direction*2+2 frames, frame index direction is used. Otherwise each
		// direction owns frames 2*direction and 2*direction+1.
		if (this.sprite.getFrameCount() < (this.direction << 1) + 2) {
			this.sprite.setFrame(this.direction);
		} else {
			this.sprite.setFrame(this.direction << 1);
		}
		this.sprite.setX(this.x - this.party.cameraX);
		this.sprite.setY(this.y - this.party.cameraY);

		// Sprite ids 4–7 load dead_0 to dead_3, and id 15 loads dead_4. Other ids get no dead
		// image.
		if (spriteId < 4 || spriteId > 7) {
			if (spriteId == 15) {
				try {
					if (deadImage == null) {
						deadImage = Image.createImage("/npc/dead_4.png");
					}
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("加载NPC死亡");
				}
			}
		} else {
			try {
				if (deadImage == null) {
					deadImage = Image.createImage("/npc/dead_"
							+ (spriteId - 4) + ".png");
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("加载NPC死亡");
			}
		}
	}

	/** 启动 NPC 行为（原地转向四次） */
	public final void start() {
		this.active = true;
		this.finished = false;
		this.turnCount = 0;
	}

	/** 绘制 NPC 并执行行走行为 */
	public final void render(Graphics g) {
		if (dead) {
			g.drawImage(deadImage, x - party.cameraX, y - party.cameraY,
					Graphics.BOTTOM | Graphics.HCENTER);
			return;
		}

		// 计时超过 10 帧后转向下一个方向，共转四次
		if (this.turnCount < 4) {
			this.frameTimer++;
			if (this.frameTimer > 10) {
				// Turn order is 0,3,1,2, i.e. up, right, down, left: clockwise one step each time.
				if (this.direction == 0) {
					this.direction = 3;
				} else if (this.direction == 3) {
					this.direction = 1;
				} else if (this.direction == 1) {
					this.direction = 2;
				} else {
					this.direction = 0;
				}
				this.frameTimer = 0;
				this.turnCount++;
			}
		} else {
			// finished stays true until start() resets turnCount.
			this.finished = true;
		}

		// standing picks the even frame of the direction pair; while moving, the odd one is
		// used.
		if (this.sprite.getFrameCount() < (this.direction << 1) + 2) {
			this.sprite.setFrame(this.direction);
		} else if (this.standing) {
			this.sprite.setFrame(this.direction << 1);
		} else {
			this.sprite.setFrame((this.direction << 1) + 1);
		}

		// 绘制阴影
		if (this.sprite.visible) {
			// The shadow is drawn before the sprite so it lies underneath, 2 pixels above the
			// NPC's y.
			this.party.shadowSprites[0].setPosition(this.x - this.party.cameraX,
					this.y - this.party.cameraY - 2);
			this.party.shadowSprites[0].paint(g);
		}

		this.sprite.setX(this.x - this.party.cameraX);
		this.sprite.setY(this.y - this.party.cameraY);
		this.sprite.paint(g);
		this.sprite.update();

		// 执行移动动画
		if (this.moving) {
			this.standing = false;
			if (this.x != this.targetX) {
				if (this.x > this.targetX) {
					this.direction = 2;
					this.x -= this.speed;
					if (this.x <= this.targetX) {
						this.x = this.targetX;
					}
					return;
				}
				this.direction = 3;
				this.x += this.speed;
				if (this.x >= this.targetX) {
					this.x = this.targetX;
					return;
				}
				return;
			}
			if (this.y != this.targetY) {
				if (this.y < this.targetY) {
					this.direction = 1;
					this.y += this.speed;
					if (this.y >= this.targetY) {
						this.y = this.targetY;
						return;
					}
					return;
				}
				this.direction = 0;
				this.y -= this.speed;
				if (this.y <= this.targetY) {
					this.y = this.targetY;
					return;
				}
				return;
			}
			this.standing = true;
			this.moving = false;
		}
	}

	/**
	 * 移动 NPC。
	 *
	 * @param x     目标 X 坐标
	 * @param y     目标 Y 坐标
	 * @param speed 移动速度
	 */
	public final void moveTo(int x, int y, int speed) {
		// A call during a move is ignored; the new target is dropped, not queued.
		if (moving) {
			return;
		}
		this.targetX = x;
		this.targetY = y;
		this.speed = speed;
		this.moving = true;
	}
}
