/*
 * Runs a whole fighting game on one canvas. A game thread started by the constructor loops in run:
 * it handles the key that keyPressed stored, steps combo detection, AI, the round clock,
 * collisions and the round-end check, then repaints and sleeps out the rest of the frame. paint
 * switches on currentScreen to draw the logo, the menus, character select, versus, battle, pause
 * and clear screens, and lays a closing black rectangle on top while fading is set. Each fighter's
 * battle state lives in one fighterStats row, read by field number by both logic and drawing.
 * drawFighter runs inside paint, advancing animation and setting hitboxes that resolveCollisions
 * reads on the next loop pass.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The class is both the Canvas and the Runnable that its own thread runs. keyPressed and
 * keyReleased are called by the system outside the game loop, so they only leave lastKey and
 * keyPending behind. The game thread acts on them at the start of its next loop pass.
 */
public class FighterCanvas extends Canvas implements Runnable {

    // ==================== 静态引用 ====================

    protected static FighterMIDlet midlet;
    /**
     * Static, so it refers to whichever thread startThread created last. run's exception handler
     * resets to the menu and starts a replacement thread before the failing one returns from run.
     */
    protected static Thread gameThread;
    /**
     * The loop in run keeps going while this is false. resetToMenu sets it back to false.
     */
    protected boolean stopped = false;
    /**
     * Target frame length in milliseconds, about 12 frames per second at 80. run sleeps whatever
     * part of it the frame's work did not use. checkRoundEnd raises it to 200 while a knocked-down
     * fighter falls, so that animation plays more slowly. drawFighter, once the fall ends, and
     * resetToMenu both restore 80.
     */
    protected short frameDelay = 80; // 每帧毫秒数
    /**
     * The only source for randomInt, which the AI, the opponent choice, the background skip and
     * the super stripes all draw from.
     */
    protected Random random = new Random();
    /**
     * Created once in the constructor and never replaced. Every call into it in this class is
     * guarded by soundOff. Short effects are preceded by tryInit, and a new track by release.
     */
    protected MusicPlayer soundPlayer = null;

    protected final short initialX = 0;
    /**
     * Value stored in fighter field 6 for a fighter facing left; 0 means facing right. It is also
     * a case label in updateAI and drawImageFlipped, so it must stay a compile-time constant
     * different from 0.
     */
    protected final short facingLeftFlag = 0x2000; // 水平翻转标志
    /**
     * startRound shows the clear screen once stage reaches this count. stageOpponents and the
     * stage-name list each have one slot per stage, five in all.
     */
    protected final short stageCount = 5; // 关卡总数
    /**
     * Zero-based. drawBattle and loadAssets reduce it with mod(stage, 3), so stages 3 and 4 reuse
     * the scenery of stages 0 and 1.
     */
    protected short stage = 0; // 当前关卡(从0开始)
    /**
     * startRound increments it before each round, so the first round of a stage already counts as
     * 1. updateAI widens its attack range by 2 per round and lowers reactionFactor by 1 per round.
     */
    protected short roundCount = 0; // 本关已进行的回合数
    /**
     * Holds 0, 1 or 2, cycled from the main menu with left and right. updateAI adds it to
     * reactionFactor and uses 1 + 2 * difficulty as the spread of its attack choices.
     */
    protected byte difficulty = 1; // 难度
    /**
     * Divisor that turns the millisecond round clock in run into whole seconds.
     */
    protected final long timeUnit = 1000; // 毫秒/秒
    protected final short startIndex = 0;

    /**
     * Set at the start of every paint call. Every drawing helper draws through it, so those
     * helpers are only valid while paint is running.
     */
    protected Graphics graphics = null;

    // ==================== 图像/舞台 ====================

    protected Image[] stageImages = new Image[12]; // 舞台图像
    protected final short menuHeaderY = 3;
    /**
     * Layout size the code is written for. fillScreen, the clip resets, the soft-key boxes and the
     * HUD positions all assume a 176 by 208 display.
     */
    protected final short screenWidth = 176;
    protected final short screenHeight = 208;
    protected final short gameWidth = 176;
    /**
     * Height of the battle strip that starts at hudTop, so backgrounds and the knockdown flash are
     * clipped to y 47 through 174.
     */
    protected final short panelHeight = 128; // 战斗区域高度
    protected final short scrollStep = 4;
    /**
     * Camera offset added to a world x to get a screen x. clampCamera keeps it between -528 and 0;
     * that range lets the 176 pixel screen cover all of the 704 pixel world, since 704 - 176 =
     * 528. startRound sets -264 so a round starts in the middle of the world.
     */
    protected short scrollX = -88; // 背景卷动偏移
    /**
     * Top of the battle strip. Background layer y values and sky band boundaries are stored
     * relative to it.
     */
    protected final short hudTop = 47; // 战斗区域顶部 y
    /**
     * Four screen widths. drawBattle draws the near layers in four copies 176 pixels apart, which
     * spans exactly this width, and clampCamera pins fighters against it.
     */
    protected final short worldWidth = 704; // 世界宽度

    // 菜单
    protected short menuIndex = 0; // 菜单选中项
    /**
     * Set to 1 when the menu selection moved down and -1 when it moved up. showMainMenu multiplies
     * its slide offset by this value so the list slides in the direction of the move.
     */
    protected short menuDirection = 1; // 菜单滚动方向
    /**
     * Row spacing of the main menu. Spread over the six slide frames it gives a 3 pixel step per
     * frame.
     */
    protected final short menuItemHeight = 18; // 菜单项高度
    /**
     * Number of main-menu entries. The wrap-around in handleKeyInput and the three-row window in
     * showMainMenu both rely on it matching the length of the item list.
     */
    protected byte menuCount = 8; // 菜单项数
    protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * While true, paint draws fadeOut over the current screen, and handleKeyInput returns without
     * consuming the pending key. A key pressed during the transition is therefore handled once
     * fadeOut clears the flag. showStageName's screen also waits on it before loading the stage.
     */
    protected boolean fading = false; // 过渡动画进行中
    protected boolean loaded = false;
    /**
     * When true, every sound call in the class is skipped. Only the main-menu sound entry toggles
     * it.
     */
    protected boolean soundOff = false; // 音效关闭

    /**
     * Action IDs kept in fighter field 2. The battle code mostly compares that field with literal
     * numbers. recordKey compares it with stateJump, whose value 3 is also the action that
     * drawFighter moves with the jump steps and snaps to the ground on its last frame.
     */
    protected final short stateStand = 1;
    protected final short stateWalk = 2;
    protected final short stateJump = 3;
    protected final short stateCrouch = 4;
    protected final short stateKick = 5;
    protected final short statePunch = 6;
    protected final short stateBlock = 7;
    protected final short stateHit = 8;
    protected final short stateFall = 9;

    protected final short stateStandAlt = 1;
    protected final short stateWalkAlt = 2;
    protected final short stateJumpAlt = 3;

    protected final short stateSpecial = 10;
    protected final short stateSpecialAlt = 11;
    protected final short stateWin = 12;

    /**
     * Screen selector used by paint and handleKeyInput, with the numbers listed in paint's switch.
     * showLogo, fadeIn, showVersus, hideNotify, the key handler, startRound and resetToMenu move
     * it between screens.
     */
    protected short currentScreen = 1; // 当前画面
    /**
     * Mode 1 lets updateAI drive the opponent and mode 3 drives both fighters. Mode 2 drives
     * neither, so in that mode the opponent only moves when collisions push or hit it.
     */
    protected short selectedMode = 1; // 游戏模式
    /**
     * run steps combos, AI, collisions and the round-end check only in state 1. drawRoundState
     * counts frames through states 0 and 2 itself.
     */
    protected short subState = 0; // 子状态: 0=倒计时, 1=战斗, 2=胜负
    protected final short noneIndex = -1;

    // 按键码
    protected final short keyUp = -1;
    protected final short keyDown = -6;
    protected final short keyLeft = -2;
    protected final short keyRight = -5;
    protected final short keySelect = -20;
    protected final short keyRightSoft = -22;
    protected final short keyLeftSoft = -21;
    protected final short keyDigit0 = 48; // '0'
    protected final short keyDigit1 = 49; // '1'
    protected final short keyDigit2 = 50; // '2'
    protected final short keyDigit3 = 51; // '3'
    protected final short keyDigit4 = 52; // '4'
    protected final short keyDigit5 = 53; // '5'
    protected final short keyDigit6 = 54; // '6'
    protected final short keyDigit9 = 57; // '9'
    /**
     * Last key code seen, already remapped when it arrived on the fight screen. The cases in
     * handleKeyInput compare it against the final key constants above.
     */
    protected short lastKey = 0; // 最近按下的键
    /**
     * Set by keyPressed and cleared by keyReleased and by most branches of handleKeyInput. On the
     * fight screen the move keys do not clear it, so while such a key stays held, run calls
     * recordKey with it again on every pass.
     */
    protected boolean keyPending = false; // 有待处理的按键
    /**
     * Left by detectCombo as the result of its last comparison. When it ends false, detectCombo
     * also drops key presses older than one second.
     */
    protected boolean comboMatched = false; // 按键组合匹配标志
    /**
     * keyPressed ignores keys while this is false. resetToMenu and loadAssets lower it while they
     * replace the arrays that the key handlers touch, and raise it again when done.
     */
    protected boolean ready = true; // 允许接收按键
    /**
     * Start time of the current loop pass. run uses it to size the sleep that pads each pass out
     * to frameDelay.
     */
    protected long frameTime = 0; // 本帧开始时间

    // ==================== 角色数据 ====================

    protected byte characterCount = 6; // 角色数
    /**
     * One row of sprites per character. loadAssets fills only the rows of the two fighters, and
     * changing character on the selection screen sets the previous row's entries to null.
     */
    protected Image[][] characterImages = new Image[characterCount][21]; // 角色图像资源
    /**
     * 角色状态数组 [角色][字段]:
     * <p>
     * 0: x坐标 1: y坐标 2: 当前动作ID 3: 动作帧索引 4: 当前帧图片宽度 5: 当前帧图片高度 6: 朝向(0=右,
     * 0x2000=左) 7: 超必杀模式标志 8: 超必杀动作序号 9: 超必杀前的x坐标 10: 循环计数(1~4) 11: HP (0-100)
     * 12: 气 (0-30) 13: 出招时刻(毫秒) 14: 攻击判定框标志 15: 判定框 x 16: 判定框 y 17:
     * 判定框宽 18: 判定框高 19: 已计算伤害标志 20: 击中效果类别(1=击中, 2=防住) 21: 损失HP显示量 22: 特效显示标志 23:
     * 跳跃方向 24: 胜负(1=胜, 2=负) 25: 胜局数
     */
    protected int[][] fighterStats = new int[characterCount][26];
    /**
     * Row of fighterStats, characterImages and the animation tables used for the human side. On
     * the selection screen it is the highlighted character.
     */
    protected short playerIndex = 0; // 玩家角色索引
    /**
     * Row used for the other fighter. chooseOpponent picks it at random, re-rolling until it
     * differs from playerIndex.
     */
    protected short opponentIndex = 5; // 对手角色索引
    /**
     * Parallel to keyTimes: entry i of each vector describes the same key press, so every add and
     * remove is made on both vectors together. Both vectors are created in loadAssets.
     */
    protected Vector keyHistory; // 玩家按键历史 (字符串化的键码)
    protected Vector keyTimes; // 玩家按键时间戳 (字符串化的毫秒)
    /**
     * The HP bars divide by this value. Each bar has 74 drawable pixels, so 50 HP draws 50 * 74 /
     * 100 = 37 pixels.
     */
    protected final short maxHealth = 100; // 最大HP
    /**
     * Three gauge cells of 10 each. The one-cell special costs 10, and a super needs the gauge at
     * exactly this value.
     */
    protected final short maxPower = 30; // 最大气
    /**
     * Feet line in screen y, 163. Fighters are drawn bottom-anchored at field 1, and drawFighter
     * snaps field 1 back to this value on standing frames and landing frames.
     */
    protected short groundY = 0xA3; // 地面y坐标
    /**
     * For each loaded fighter, the sprite index of every frame of every action. loadAnimations
     * assigns the rows from its table, and drawFighter ends an action when field 3 reaches the
     * row's length.
     */
    byte animFrames[][][] = new byte[characterCount][][]; // 每角色每动作帧序列
    /**
     * Per-frame dx and dy, indexed like animFrames, so every offset row needs at least as many
     * pairs as its frame row has frames. drawFighter rewrites entry [0][0][0] to carry a finished
     * walk step into the next standing frame.
     */
    byte animOffsets[][][][] = new byte[characterCount][][][]; // 每角色每动作每帧偏移[dx, dy]
    long elapsedTime;
    /**
     * Shared counter for whichever screen is showing. Code that changes screen resets it to 0,
     * because each screen's timing assumes it starts from 0.
     */
    short frameCounter; // 帧计数器
    /**
     * Seconds left, computed as 99 minus the seconds since roundStartTime. The HUD draws it and
     * checkRoundEnd ends the round when it reaches 0.
     */
    int roundTimeLeft; // 回合剩余时间 (秒)
    /**
     * Page shown by showMoveList, 0 to 6. Page 0 lists the common controls, and pages 1 to 6
     * follow character index order.
     */
    byte selectedMove; // 斗技详解当前页
    /**
     * Opponent chosen for each stage, kept so that chooseOpponent can avoid repeats. resetToMenu
     * fills every slot with -1.
     */
    byte stageOpponents[] = new byte[5]; // 各关对手记录
    /**
     * Origin of the round clock. Pausing shifts it forward by the time spent paused. For example,
     * a round started at 10000 ms, paused at 30000 and resumed at 45000 gets 25000. At the moment
     * of resuming 20 seconds count as elapsed, so 79 remain, as they did when the pause began.
     */
    long roundStartTime; // 回合开始时间戳
    /**
     * Set when the fight is paused and cleared by resetToMenu. The move-list screen also reads it
     * to decide where its back key returns.
     */
    long pauseStartTime; // 暂停开始时间戳
    /**
     * Radius step of the crosshair ring, stepped twice per frame within 1 to 5. Starting from 0,
     * the drawn values run 0, 2, 4, 1, 3, 5, 2, 4, 1 and so on, so after the first frame the ring
     * pulses in a five-frame cycle.
     */
    short effectStep; // 准星圆圈动画步骤

    // ==================== 图片资源 ====================

    Image tempImage; // 临时图片
    /**
     * Digit sprites from resource 12, indexed by digit value. drawNumber uses them for the round
     * timer.
     */
    Image digitImages[] = new Image[10]; // 数字 0-9
    Image portraits[] = new Image[characterCount]; // 角色头像
    /**
     * Effect sprites from resource 15. drawHitSpark draws index 7 for landed strikes.
     */
    Image effectImages[] = new Image[8]; // 击中效果
    /**
     * Loaded once in the constructor from resource 16 and not cleared by resetToMenu or
     * loadAssets. The selection screen and the HUD draw its five frames.
     */
    Image hudImages[] = new Image[5]; // HUD图片

    // ==================== 构造/初始化 ====================

    /**
     * 构造函数 - 设定全屏模式, 播放音乐, 启动游戏线程
     */
    public FighterCanvas(FighterMIDlet midlet_) {
        // Full-screen mode lets the fixed 176 by 208 layout use the whole display, including the
        // area where the soft-key labels are drawn.
        setFullScreenMode(true);
        midlet = midlet_;
        soundPlayer = new MusicPlayer(midlet_);
        // The HUD art is loaded before the thread starts and kept for the whole session.
        hudImages = loadImageSet(16, (byte) 1);
        if (!soundOff) {
            // release comes before playTrack here, the same order used wherever a new track starts
            // in this class.
            soundPlayer.release();
            soundPlayer.playTrack(6, 1);
        }
        // The thread is started last, so the first loop pass sees every field the constructor
        // sets.
        startThread();
    }

    /**
     * 应用被切换到后台
     */
    public void hideNotify() {
        // Going to the background in mid-fight switches to the paused screen and records when the
        // pause began. Resuming through that screen then adds the hidden time to roundStartTime,
        // so the time spent in the background does not count against the round.
        if (currentScreen == 9) {
            currentScreen = 11;
            pauseStartTime = now();
            if (!soundOff) {
                soundPlayer.release();
            }
        } else if (currentScreen == 3) {
            // On the main menu it resets, which sends the game back to the intro transition on
            // screen 2.
            resetToMenu();
        }
    }

    /**
     * 主游戏循环: 输入处理, 游戏逻辑, 碰撞检测, 渲染, 帧延时
     */
    public void run() {
        try {
            while (!stopped) {
                // Taken before any work, so the sleep below pads the whole pass, logic and
                // painting included.
                frameTime = now();

                // 双方循环计数 (1~4)
                // Index 10 cycles 1..4 every frame and drives the two-frame effect swaps, the
                // background flicker and the blinking power gauge.
                fighterStats[playerIndex][10] = fighterStats[playerIndex][10] < 4 ? fighterStats[playerIndex][10] + 1 : 1;
                // Both counters advance on every pass, even outside battle. From 0 the sequence
                // runs 1, 2, 3, 4, 1, so mod(counter, 2) alternates 1 and 0 each frame and a test
                // for value 1 fires one frame in four.
                fighterStats[opponentIndex][10] = fighterStats[opponentIndex][10] < 4 ? fighterStats[opponentIndex][10] + 1 : 1;

                // 处理缓冲中的按键事件
                if (keyPending)
                    handleKeyInput();

                // Only the battle screen has per-pass logic here. Every other screen advances
                // inside its own paint method.
                switch (currentScreen) {
                    case 9:
                        // Input, AI and collisions run only in the fighting phase, so the fighters
                        // stay still during the countdown and the result display.
                        if (subState == 1) {
                            // Player input is read first and AI second, so both sides can start an
                            // action in the same pass before collisions are judged.
                            detectCombo();
                            // In mode 2 neither case matches and no AI runs.
                            switch (selectedMode) {
                                case 1:
                                    updateAI(opponentIndex);
                                    break;
                                case 3:
                                    updateAI(opponentIndex);
                                    updateAI(playerIndex);
                                    break;
                            }
                            // For example, 12500 ms after roundStartTime gives 99 - 12 = 87
                            // seconds, because integer division drops the partial second.
                            roundTimeLeft = (int) (99 - (now() - roundStartTime) / timeUnit);
                            // Collisions run before the round-end check, so a hit that empties an
                            // HP bar is judged in the same pass. The hitboxes compared here were
                            // set by drawFighter during the previous paint.
                            resolveCollisions();
                            checkRoundEnd();
                        }
                        break;
                }

                // serviceRepaints blocks until paint has finished. This pass's drawing, which also
                // advances the animations, is therefore complete before the next pass's logic
                // starts.
                repaint();
                serviceRepaints();

                // 帧率控制: 延时剩余时间
                long elapsed = now();
                // For example, if a pass took 30 ms at the 80 ms rate, it sleeps 50 ms. A pass
                // that took longer than frameDelay does not sleep at all.
                if ((elapsed - frameTime) < frameDelay) {
                    Thread.sleep(frameDelay - (elapsed - frameTime));
                }
            }
        } catch (Exception ex) {
            // Any exception in the loop ends this thread. resetToMenu returns the game to the
            // intro transition, and the new thread started below takes over the loop.
            System.out.println("The error is run()");
            ex.printStackTrace();
            resetToMenu();
            startThread();
        }
    }

    /**
     * 画面渲染
     */
    public void paint(Graphics g) {
        try {
            // Stored for the helpers, which all draw through the field rather than through a
            // parameter.
            graphics = g;
            g.setFont(font);

            // Each case draws one screen. Most screens also step their own counters here, so
            // painting a screen advances its state.
            switch (currentScreen) {
                case 1: // LOGO画面
                    showLogo();
                    break;

                case 2: // 开场过渡
                    fadeIn();
                    break;

                case 3: // 主菜单
                    showMainMenu();
                    break;

                case 4: // 斗技详解
                    showMoveList();
                    break;

                case 5: // 关于
                    showCredits();
                    break;

                case 6: // 角色选择
                    showCharacterProfile();
                    break;

                case 7: // 对战画面
                    showVersus();
                    break;

                case 8: // 关卡名称
                    showStageName();
                    // 过渡完成则加载资源并进入对战画面
                    if (!fading) {
                        loadAssets();
                        currentScreen = 7;
                    }
                    break;

                case 9: // 战斗画面
                    // The order sets the layering: background, opponent, player on top, strike
                    // effects, HUD, then the countdown or result overlay. drawFighter also
                    // advances each fighter's frame and sets its hitbox, so it must run exactly
                    // once per paint for each fighter.
                    drawBattle();
                    drawFighter(opponentIndex);
                    drawFighter(playerIndex);
                    // Field 20 is set by resolveCollisions on a fighter whose strike landed (1) or
                    // was blocked (2). drawHitEffects draws that effect and clears the field.
                    if (fighterStats[opponentIndex][20] != 0) {
                        drawHitEffects(opponentIndex);
                    }
                    if (fighterStats[playerIndex][20] != 0) {
                        drawHitEffects(playerIndex);
                    }
                    drawHud();
                    drawRoundState();
                    break;

                case 10: // 暂停菜单
                    drawPauseMenu();
                    break;

                case 11: // 暂停中
                    drawPaused();
                    break;

                case 12: // 通关画面
                    showGameClear();
                    break;
            }

            // 过渡叠加
            if (fading) {
                fadeOut();
            }

        } catch (Exception ex) {
            System.out.println("paint() have error!");
            ex.printStackTrace();
        }
    }

    /**
     * 填充全画面为指定颜色
     */
    protected void fillScreen(int color) {
        graphics.setColor(color);
        // The clip is reset because earlier drawing often leaves it narrowed to a panel; without
        // the reset the fill would only cover that panel.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * LOGO画面: 白背景 + 标志居中显示
     */
    protected void showLogo() {
        // The logo is drawn only on the first frame. It then stays up for 20 frames, about 1.6
        // seconds at 80 ms each, before the intro transition begins.
        if (frameCounter == 0) {
            fillScreen(0xFFFFFF);
            tempImage = loadImage("/logo.png");
            drawImage(tempImage, screenWidth / 2, 104, Graphics.HCENTER | Graphics.VCENTER);
        } else if (frameCounter == 20) {
            currentScreen = 2;
            // The logo image is dropped before the switch, so that fadeIn finds tempImage empty
            // and loads its own background.
            tempImage = null;
            frameCounter = 0;
        }
        frameCounter++;
    }

    /**
     * 开场过渡: 黑色矩形逐帧收缩露出背景, 完成后进入主菜单
     */
    protected void fadeIn() {
        int fadeFrames = 16;
        // Steps of 176 / 16 = 11 and 208 / 16 = 13 pixels, one per frame, for the shrinking black
        // cover.
        int hStep = gameWidth / fadeFrames;
        int vStep = screenHeight / fadeFrames;

        // The background is loaded on the first frame of the transition and reused after that.
        if (tempImage == null) {
            tempImage = loadSingleImage(9);
        }

        fillScreen(0);
        drawImage(tempImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        graphics.setColor(0);
        // The cover is inset by step * frame on every side. At frame 4 it covers x 44, y 52, 88 by
        // 104. From frame 8 its size is zero or negative, so nothing covers the picture for the
        // rest of the 16 frames.
        graphics.fillRect(hStep * frameCounter, vStep * frameCounter, gameWidth - hStep * frameCounter * 2,
                screenHeight - vStep * frameCounter * 2);

        frameCounter++;
        // After 16 frames a second image is drawn at (2, 2) for this frame only, and the main menu
        // takes over. tempImage is left null so that showMainMenu loads its own frame.
        if (frameCounter == fadeFrames) {
            frameCounter = 0;
            tempImage = loadSingleImage(14);
            drawImage(tempImage, 2, 2, Graphics.LEFT | Graphics.TOP);
            tempImage = null;
            System.gc();
            Thread.yield();
            currentScreen = 3;
        }
    }

    /**
     * 通关画面
     */
    protected void showGameClear() {
        fillScreen(0);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 6, gameWidth, 24);
        graphics.fillRect(0, 36, gameWidth, 148);
        graphics.setColor(0xFF0000);
        graphics.drawString("游戏通关！", screenWidth / 2, 28, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.setColor(0x00FF00);
        graphics.drawString("      感谢您使用示例", 14, 67, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("科技有限公司的游戏，", 14, 87, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("谢谢您的", 14, 107, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("大力支持！", 14, 127, Graphics.LEFT | Graphics.BOTTOM);
        // Left label 4 and right label 3 match handleKeyInput's clear screen: the left soft key
        // exits, and the right soft key or select returns to the menu.
        drawSoftKeys(4, 3);
    }

    /**
     * 主菜单: 菜单项在窗口中滚动
     */
    protected void showMainMenu() {
        graphics.setClip(0, 0, screenWidth, screenHeight);

        // Entry order is the menuIndex order that handleKeyInput switches on. Entries 0 to 2 start
        // the three modes, 3 opens the move list, 4 and 5 are the difficulty and sound settings, 6
        // opens the about screen and 7 exits.
        final String menuItems[] = {
                "霸王之路",
                "新手试练",
                "演 武 堂",
                "斗技详解",
                "难度：",
                "音效：",
                "关      于",
                "隐退江湖"
        };

        final int boxWidth = 78;
        final int boxHeight = 42;
        // With a 78 by 42 box, the box starts at x (176 - 78) / 2 = 49 and y 204 - 42 = 162, near
        // the bottom of the screen.
        final short boxXStart = (short) ((screenWidth - boxWidth) / 2);
        final short boxYStart = (short) (204 - boxHeight);
        final int animFrames = 6;
        final short stepDistance = (short) (menuItemHeight / animFrames);

        // Entries 4 and 5 are rebuilt every frame so they always show the current difficulty and
        // sound state.
        String displayName = (difficulty == 0 ? "难度：易"
                : (difficulty == 1 ? "难度：中" : "难度：难"));
        menuItems[4] = displayName;
        menuItems[5] = (soundOff ? "音效：关" : "音效：开");

        graphics.setFont(font);

        // The box frame image is loaded on first use and kept until a menu selection frees it.
        if (tempImage == null)
            tempImage = loadSingleImage(10);

        // 背景框
        graphics.setColor(0);
        graphics.fillRect(boxXStart, boxYStart, boxWidth, boxHeight);
        // Clipping to the inside of the box hides whatever part of the three rows slides beyond
        // it.
        graphics.setClip(boxXStart + 2, boxYStart + 2, boxWidth - 4, boxHeight - 4);

        // 起始索引与滚动偏移
        int startIdx = menuIndex - 1 < 0 ? menuCount - 1 : menuIndex - 1;
        // Slide offset. Moving down, frame 0 gives -18, which puts the rows one row lower, and
        // each frame adds 3 until it reaches 0 at frame 6, so the rows slide up into place. Moving
        // up starts at 18 and falls to 0, so the rows slide down instead.
        int yOffset = -menuDirection * menuItemHeight +
                menuDirection * frameCounter * stepDistance;

        // 绘制三个可见菜单项
        for (int i = 0; i < 3; i++) {
            graphics.setColor(i == 1 ? 0xFFFFFF : 0x999999);
            // Wraps past the last entry: with startIdx 6 the three rows are entries 6, 7 and 0.
            int itemIdx = i + startIdx > (short) (menuCount - 1) ? i + startIdx - menuCount : i + startIdx;
            graphics.drawString(menuItems[itemIdx], boxXStart + boxWidth / 2 + 1,
                    boxYStart + boxHeight / 2 - 27 + i * menuItemHeight - yOffset, Graphics.HCENTER | Graphics.TOP);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The frame image goes on top after the clip is widened again, so its border overlaps the
        // edges of the text window.
        drawImage(tempImage, boxXStart, boxYStart, Graphics.LEFT | Graphics.TOP);

        // The counter stops at 6, so the slide settles and the list stays still until the next key
        // resets the counter.
        if (frameCounter < animFrames)
            frameCounter++;
        // Only the right soft key is labeled, as confirm. handleKeyInput accepts either that key
        // or select.
        drawSoftKeys(0, 1);
    }

    /**
     * 画面切换时的过渡效果
     */
    protected void fadeOut() {
        int fadeFrames = 16;
        // Same geometry as fadeIn, but drawn over the screen that just painted, and run one frame
        // longer, through frame 16.
        int hStep = gameWidth / fadeFrames;
        int vStep = screenHeight / fadeFrames;

        graphics.setColor(0);
        graphics.fillRect(hStep * frameCounter, vStep * frameCounter,
                gameWidth - hStep * frameCounter * 2, screenHeight - vStep * frameCounter * 2);

        // Shares frameCounter with the screen underneath. When the fade ends the counter is reset,
        // so the revealed screen starts its own timing at 0.
        frameCounter++;
        if (frameCounter > fadeFrames) {
            fading = false;
            frameCounter = 0;
            System.gc();
            Thread.yield();
        }
    }

    /**
     * 角色选择画面: 准星圈定角色 + 滚动档案信息 + 角色头像
     */
    protected void showCharacterProfile() {
        // 各角色在选择图上的位置
        final int avatarOffsets[][] = {
                { 0x68, 0x1E },
                { 0x6D, 0x19 },
                { 0x0A, 0x08 },
                { 0x6C, 0x11 },
                { 0x5E, 0x29 },
                { 0x1B, 0x11 },
        };

        // panelHeight here is a local 78 that hides the field of the same name, which holds the
        // 128 pixel battle height. The layout below adds it to headerHeight 47.
        final int panelWidth = gameWidth;
        final int panelHeight = 0x4E;
        final short panelX = (short) ((screenWidth - panelWidth) / 2);
        final int headerHeight = 47;

        // 角色档案文本 (每角色9行)
        final String[][] profileLines = {
                {
                        "名字:舞", "生日:5月27日 ", "年龄:18", "身高:163CM",
                        "体重:48KG", "三围:88 53 88", "血型:B", "喜好:中国艺术", "厌恶:蛇"
                },
                {
                        "名字:京", "生日:11月18日", "年龄:21", "身高:178CM",
                        "体重:67KG", "三围:未知", "血型:AB", "喜好:健美", "厌恶:办事武断"
                },
                {
                        "名字:庵", "生日:5月16日", "年龄:20", "身高:174CM",
                        "体重:69KG", "三围:115 86 89", "血型：O", "喜好:烧鸡", "厌恶:以强凌弱"
                },
                {
                        "名字:隆", "生日:3月26日", "年龄:23", "身高:172CM",
                        "体重:64KG", "三围:113 84 65", "血型:O", "喜好:羊排", "厌恶:蛇"
                },
                {
                        "名字:丽", "生日:9月12日", "年龄:22", "身高:164CM",
                        "体重:47KG", "三围:85 69 90", "血型:A", "喜好:冰糖葫芦", "厌恶:流氓"
                },
                {
                        "名字:维", "生日:7月29日", "年龄:19", "身高:185CM",
                        "体重:93KG", "三围:131 89 92", "血型:A", "喜好:滋生闹事", "厌恶:软弱的人"
                }
        };

        // 加载背景和头像资源
        if (tempImage == null)
            tempImage = loadSingleImage(13);
        // Portraits are loaded once per visit to this screen, from the first frame of each
        // character's sheet only. Confirming a choice sets them back to null.
        if (portraits[0] == null)
            for (short i = 0; i < characterCount; i++)
                portraits[i] = loadImageSet(i, (byte) 0)[0];

        fillScreen(0);

        // === 顶部: 选择图 ===
        graphics.setColor(0x000099);
        // Outer blue panel 47 + 78 + 12 = 137 pixels tall, with a darker inner fill inset by 2
        // pixels.
        graphics.fillRect(panelX, 0, panelWidth, headerHeight + panelHeight + 12);
        graphics.setColor(0x010156);
        graphics.fillRect(panelX + 2, 2, panelWidth - 4, headerHeight + panelHeight - 4 + 12);

        // The selection picture is drawn at x 28 and y 47 + 4 - 6 - 12 = 33. The ring and
        // crosshair below use the same origin plus the highlighted character's offset.
        drawImage(tempImage, 24 + panelX + 4, headerHeight + 4 - 6 - 12, Graphics.LEFT | Graphics.TOP);

        // 准星圆圈 (颜色随 effectStep 变化)
        graphics.setColor(0xFF0000 | ((5 - effectStep) * 0x3300));
        graphics.setClip(panelX + 2, 2, panelWidth - 4, headerHeight + panelHeight - 4 + 12);
        // A ring centered on the character's point, with radius 2 * effectStep. Its bounding box
        // starts 2 * step left of and above the point and is 4 * step wide.
        graphics.drawArc(
                24 + panelX + 4 + avatarOffsets[playerIndex][0] - effectStep * 2,
                headerHeight + 4 + avatarOffsets[playerIndex][1] - effectStep * 2 - 6 - 12,
                effectStep * 4, effectStep * 4, 0, 360);

        // 十字准星线
        graphics.drawLine(0, headerHeight + 4 + avatarOffsets[playerIndex][1] - 6 - 12,
                screenWidth, headerHeight + 4 + avatarOffsets[playerIndex][1] - 6 - 12);
        graphics.drawLine(24 + panelX + 4 + avatarOffsets[playerIndex][0], 0,
                24 + panelX + 4 + avatarOffsets[playerIndex][0], screenHeight);

        // Stepped twice, so consecutive frames show every second radius value.
        if (++effectStep > 5)
            effectStep = 1;
        if (++effectStep > 5)
            effectStep = 1;

        // === 左侧档案信息窗口 ===
        graphics.setClip(0, headerHeight + panelHeight + 2, 137, 128 - (headerHeight + panelHeight + 2) + headerHeight + 20);
        graphics.setColor(0x000099);
        graphics.fillRect(0, headerHeight + panelHeight + 2, 137,
                128 - (headerHeight + panelHeight + 2) + headerHeight + 20);
        graphics.setColor(0x010156);
        graphics.fillRect(2, headerHeight + panelHeight + 4, 133,
                128 - (headerHeight + panelHeight + 6) + headerHeight + 20);

        // 滚动档案文本
        if (!fading) {
            graphics.setClip(3, headerHeight + panelHeight + 6, 131,
                    128 - (headerHeight + panelHeight + 10) + headerHeight + 20);
            graphics.setColor(0xFFFFFF);

            // Line i sits at y 163 + 18 * i - frameCounter, so the sheet scrolls up one pixel per
            // frame from a starting point just inside the window.
            for (short i = 0; i < profileLines[playerIndex].length; i++) {
                graphics.drawString(profileLines[playerIndex][i],
                        9, 128 + headerHeight + i * 18 - frameCounter * 1 - 12, Graphics.LEFT | Graphics.TOP);
            }

            // 滚动完一轮后重置
            if (++frameCounter > (short) (profileLines[playerIndex].length * 18 +
                    profileLines[playerIndex].length + 30)) {
                frameCounter = 0;
            }
        }

        // === 右侧角色头像 ===
        graphics.setClip(127, headerHeight + panelHeight + 2, 49,
                128 - (headerHeight + panelHeight + 2) + headerHeight + 20);
        graphics.setColor(0x000099);
        graphics.fillRect(127, headerHeight + panelHeight + 2, 49,
                128 - (headerHeight + panelHeight + 2) + headerHeight + 20);
        graphics.setColor(0x010156);
        graphics.fillRect(129, headerHeight + panelHeight + 4, 45,
                128 - (headerHeight + panelHeight + 6) + headerHeight + 20);

        graphics.setClip(129, headerHeight + panelHeight + 4, 45,
                128 - (headerHeight + panelHeight + 6) + headerHeight + 20);
        // The portrait is anchored at its bottom center, at (151, 123 + 47 + 12 = 182).
        drawImage(portraits[playerIndex], 151,
                123 + headerHeight + 12, Graphics.HCENTER | Graphics.BOTTOM);

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // HUD frames 3 and 4 are drawn last, over the top-left and bottom-left corners.
        drawImage(hudImages[3], 0, 0, Graphics.LEFT | Graphics.TOP);
        drawImage(hudImages[4], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * 对战画面: 显示双方角色和姓名
     */
    protected void showVersus() {
        // Everything is drawn on frame 0 only. Frames 1 to 5 draw nothing new, and frame 6 opens
        // the battle screen.
        if (frameCounter == 0) {
            final int frameW = 48;
            final int frameH = 48;
            fillScreen(0);

            // 玩家 (左侧)
            graphics.setColor(0x525288);
            // The 52 by 52 clip at x 18, y 54 keeps the standing sprite inside its outlined frame.
            graphics.setClip(42 - frameW / 2, 104 - frameH - 2, frameW + 4, frameH + 4);
            drawImage(characterImages[playerIndex][0], 44, 104, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawRect(42 - frameW / 2, 104 - frameH - 2, frameW + 3, frameH + 3);

            // 对手 (右侧, 水平翻转)
            graphics.setColor(0x525288);
            graphics.setClip(132 - frameW / 2 - 2, 104 - frameH - 2, frameW + 4, frameH + 4);
            // The opponent is mirrored so the two characters face each other.
            drawImageFlipped(characterImages[opponentIndex][0], 133, 104, Graphics.HCENTER | Graphics.BOTTOM, facingLeftFlag);
            graphics.drawRect(132 - frameW / 2 - 2, 104 - frameH - 2, frameW + 3, frameH + 3);

            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xFF0000);
            // The vertical middle of the opponent's first frame sets the height of the center
            // label.
            graphics.drawString("对", screenWidth / 2, 104 - frameH + 1 +
                    characterImages[opponentIndex][0].getHeight() / 2, Graphics.HCENTER | Graphics.TOP);

            // 角色姓名
            final String[] names = { "舞", "京", "庵", "隆", "丽", "维" };
            graphics.setColor(0xFF0000);
            graphics.drawString(names[playerIndex], 44, 104 + frameH / 2, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(names[opponentIndex], 132, 104 + frameH / 2, Graphics.HCENTER | Graphics.TOP);
        }
        // Six frames at 80 ms is about half a second.
        if (++frameCounter >= 6) {
            frameCounter = 0;
            currentScreen = 9;
        }
    }

    /**
     * 关卡名称显示画面
     */
    protected void showStageName() {
        // One name per stage, in stage order. Entries 3 and 4 repeat entries 0 and 1, just as the
        // scenery does.
        final String[] stageNames = {
                "街    头",
                "沙    漠",
                "园    林",
                "街    头",
                "沙    漠"
        };
        fillScreen(0);
        graphics.setColor(0x00FF00);
        graphics.drawString(stageNames[stage], screenWidth / 2,
                104, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * 关于画面: 显示发行信息
     */
    protected void showCredits() {
        fillScreen(0);

        // The texts below are placed relative to a (24, 40) origin.
        graphics.translate(0x18, 0x28);

        graphics.setColor(0x0000FF);
        graphics.drawString("样例发行有限公司", 1, 5, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("中国地区独家发行", 1, 0x17, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("www.publisher.example", 1, 0x29, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("客服:000-00000000", 1, 0x3B, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("support@publisher.example", 1, 0x4D, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("内容提供:", 1, 0x5F, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("示例科技", 8, 0x71, Graphics.TOP | Graphics.LEFT);

        // 还原偏移量
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        // Only the left back label is shown. handleKeyInput returns to the menu on the left soft
        // key.
        drawSoftKeys(2, 0);
    }

    /**
     * 斗技详解画面: 显示招式列表
     */
    protected void showMoveList() {
        // Seven pages, indexed by selectedMove. The digit sequences are the key codes that
        // detectCombo matches after keyPressed's remapping. For example, 9 then 3 is the pattern
        // for moveId 6, which starts action 6.
        final String[][] moveLists = {
                {
                        "        动作",
                        "前进:5    后退:4",
                        "直跳:1    防御:4",
                        "前跳:1>5",
                        "后跳:1>4",
                        "出拳:3    出腿:6"
                },
                {
                        "          舞",
                        "花蝶扇:短9>3",
                        "龙炎舞:短9>6",
                        "花岚:长9>3[1格气]",
                        "超必杀:长9>6[3格气]"
                },
                {
                        "          京",
                        "鬼烧:短9>3",
                        "琴月阳:短9>6",
                        "大蛇薙:长9>3[1格气]",
                        "超必杀:长9>6[3格气]"
                },
                {
                        "          庵",
                        "鬼烧:短9>3",
                        "琴月阴:短9>6",
                        "八薙女:长9>3[1格气]",
                        "超必杀:长9>6[3格气]"
                },
                {
                        "          隆",
                        "波动拳:短9>3",
                        "升龙拳:短9>6",
                        "旋风腿:长9>3[1格气]",
                        "超必杀:长9>6[3格气]"
                },
                {
                        "          丽",
                        "气功拳:短9>3",
                        "百裂腿:短9>6",
                        "鹤踢蹴:长9>3[1格气]",
                        "超必杀:长9>6[3格气]"
                },
                {
                        "          维",
                        "精神力爆击:短9>3",
                        "恶魔双截踢:短9>6",
                        "空踏腿:长9>3[1格气]",
                        "超必杀:长9>6[3格气]"
                }
        };
        fillScreen(0);
        graphics.setColor(0x666666);
        graphics.fillRect(0, 0x16, gameWidth, 0xA4);
        graphics.setColor(0x00FF00);
        // Rows are 22 pixels apart, starting at y 47.
        for (short i = 0; i < moveLists[selectedMove].length; i++) {
            graphics.drawString(moveLists[selectedMove][i], 0x18,
                    0x2F + i * 0x16, Graphics.LEFT | Graphics.TOP);
        }
        drawSoftKeys(2, 0);
    }

    /**
     * 绘制软键提示
     *
     * @param leftIdx  左软键文字索引
     * @param rightIdx 右软键文字索引
     */
    protected void drawSoftKeys(int leftIdx, int rightIdx) {
        // Label 0 is empty, so screens pass 0 for a soft key they do not use.
        final String[] labels = {
                "", "确定", "返回", "菜单", "退出", "暂停"
        };
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        // Black boxes 36 by 22 in the bottom-left and bottom-right corners (x 0 and x 140, y 186)
        // clear whatever was there before the labels are drawn, right-aligned on the right side.
        graphics.fillRect(0, 0xBA, 0x24, 0x16);
        graphics.fillRect(0x8C, 0xBA, 0x24, 0x16);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(labels[leftIdx], 2, 0xCE, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString(labels[rightIdx], 0xAE, 0xCE, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * 绘制战斗场景: 天空渐变 + 远景/中景/近景视差层
     */
    protected void drawBattle() {
        // 背景图层坐标: [场景][图层][实例][x, y]
        final short[][][][] skyLayerFrames = {
                { // 街头
                        {
                                { 0, 7 },
                                { 0x1D, 7 },
                                { 0x39, 7 },
                                { 0x55, 7 },
                                { 0x72, 7 },
                                { 0x8F, 7 }
                        },
                        {
                                { 0x19, 0x11 },
                                { 0x83, 0x14 }
                        },
                        {
                                { 0x1B, 0x12 }
                        },
                        {
                                { -2, 0x2B },
                                { 0x23, 0x2B },
                                { 0x3A, 0x2B },
                                { 0x5F, 0x2B },
                                { 0x76, 0x2B },
                                { 0x8D, 0x2B }
                        },
                        {
                                { 0, 0x50 },
                                { 0x30, 0x50 },
                                { 0x60, 0x50 },
                                { 0x90, 0x50 }
                        },
                        {
                                { 0, 0x4C },
                                { 0x2F, 0x4C },
                                { 0x5F, 0x4C },
                                { 0x8E, 0x4C },
                                { 0x19, 0x66 },
                                { 0x49, 0x66 },
                                { 0x79, 0x66 },
                                { 0xA8, 0x66 }
                        }
                },
                { // 沙漠
                        { { 0, 0x2C }, { 0x2A, 0x2B }, { 0x89, 0x2B } },
                        { { 4, 0x1C }, { 0x75, 0x24 } },
                        { { 0x3A, 0x25 }, { 0x4F, 0x29 } },
                        { { 0x39, 0x28 }, { 0x78, 0x2D }, { 0xA0, 0x2C } },
                        { { 0x16, 0x49 }, { 0x28, 0x4A }, { 0x3C, 0x4E }, { 0x4D, 0x4B }, { 0xA0, 0x4C } },
                        { { 0x27, 0x58 }, { 0x42, 0x5A } },
                        { { 0, 0x5E }, { 0x11, 0x58 }, { 0x4D, 0x57 }, { 0x6A, 0x57 }, { 0x9B, 0x5B } },
                        { { 3, 0x3A }, { 0x16, 0x33 }, { 0x5B, 0x37 }, { 0x86, 0x31 }, { 0x92, 0x38 } }
                },
                { // 园林
                        { { 0, 0x15 }, { 0x12, 0x15 }, { 0x24, 0x15 }, { 0x36, 0x15 }, { 0x48, 0x15 },
                                { 0x5A, 0x15 }, { 0x6C, 0x15 }, { 0x7E, 0x15 }, { 0x90, 0x15 }, { 0xA2, 0x15 } },
                        { { 0x32, 0 }, { 0x7E, 0 } },
                        { { 0x33, 0 } },
                        { { 0x41, 3 } },
                        { { 0xB, 0x27 }, { 0x36, 0x27 }, { 0x61, 0x27 }, { 0x8C, 0x27 } },
                        { { 0x24, 0x27 }, { 0x68, 0x24 } },
                        { { 3, 0x47 }, { 0x1B, 0x4C }, { 0x59, 0x49 }, { 0x98, 0x4C } },
                        { { 2, 0x46 } },
                        { { 0x63, 0x55 }, { 0x87, 0x50 }, { 0x95, 0x52 } }
                }
        };

        // 层宽度数据
        final short[][] layerWidths = {
                { 0x21, 0x1F, 0x1C, 0x25, 0x30, 0x1B },
                { 0x28, 0x3A, 0x2E, 6, 0xF, 0x1A, 0x14, 0x13 },
                { 0x12, 0x2E, 0xD, 7, 0x18, 0x2E, 0x13, 0x1A, 0x18 }
        };

        // 远景/中景边界索引
        final short[][] farLayerThresholds = { { 1, 2 }, { 1, 5 }, { 5, 6 } };
        // 会随机闪烁的近景层索引
        final short[][] foregroundStart = { { 1 }, { 5 }, { 1 } };

        // 天空渐变色
        final int skyColors[][] = {
                { 0xFFFFFF, 0x333333, 0xF3E3E3 },
                { 0xFFFFFF, 0xE1F7FC, 0x95CEDA, 0x79B8C5, 0x47A8A4, 0xDCAA44, 0xE7B755, 0xE7D993 },
                { 0xFFFFFF, 0xFFEFCF, 0xFFD990, 0xCEE1F1, 0x437CA6, 0xB6C56E, 0xDDE89A, 0xF2F5CB }
        };
        // Band boundaries, relative to hudTop, for the sky colors. Band i runs from entry i to
        // entry i + 1, so each row has one more entry than its color row. Scene 0 draws white up
        // to 42, the second color to 72 and the third to 208, all cut by the battle clip.
        final int skyBands[][] = {
                { 0, 0x2A, 0x48, 0xD0 },
                { 0, 0xF, 0x12, 0x19, 0x23, 0x32, 0x4E, 0x5A, 0xD0 },
                { 0, 10, 13, 0x1C, 0x3F, 0x45, 0x48, 0x50, 0xD0 }
        };

        // 超必杀时的闪烁颜色 (每角色)
        final int flashColors[] = {
                0xAAF83528, 0xAAFFFF00, 0xAA7843FF, 0xAAC5CDFA, 0xAA45A6F6, 0xAAFF0000
        };

        // The camera is settled for both fighters before anything is drawn, so the scenery and the
        // fighters drawn after it share this frame's scrollX. The widths in field 4 still come
        // from the previous frame's sprites.
        clampCamera(playerIndex);
        clampCamera(opponentIndex);
        fillScreen(0);

        // 任一方处于超必杀 → 闪烁条纹
        if (fighterStats[playerIndex][7] == 1 || fighterStats[opponentIndex][7] == 1) {
            fillScreen(0);
            drawStatic(flashColors[fighterStats[playerIndex][7] == 1 ? playerIndex : opponentIndex]);
            return;
        }

        // 倒地动作中隔帧白屏闪烁
        if ((fighterStats[playerIndex][2] == 12 && mod(fighterStats[playerIndex][3], 2) == 0) ||
                (fighterStats[opponentIndex][2] == 12 && mod(fighterStats[opponentIndex][3], 2) == 0)) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, hudTop, 0xB0, panelHeight);
            return;
        }

        // Scenery repeats every three stages. The layer images come from resource 6 + stageIdx.
        // Their count, 6, 8 or 9, matches the number of rows of skyLayerFrames and layerWidths for
        // that scene.
        int stageIdx = mod(stage, 3);

        // 0xB0 is 176, the screen width.
        graphics.setClip(0, hudTop, 0xB0, panelHeight);

        // 绘制天空渐变层
        for (short i = 0; i < skyColors[stageIdx].length; i++) {
            // Each band is filled from its boundary to the next boundary, across the full game
            // width.
            graphics.setColor(skyColors[stageIdx][i]);
            graphics.fillRect(0, hudTop + skyBands[stageIdx][i], gameWidth,
                    skyBands[stageIdx][i + 1] - skyBands[stageIdx][i]);
        }

        graphics.setClip(0, hudTop, 0xB0, panelHeight);

        // 绘制背景层
        for (short i = 0; i < stageImages.length; i++) {
            // 远景层 (1/6 视差)
            if (i < farLayerThresholds[stageIdx][0]) {
                // Far layers move at one sixth of the camera speed. scrollX from -528 to 0 gives
                // offsets -88 to 0 (integer division truncates toward zero), so two copies 176
                // apart always span the screen. Each instance has a fixed x and a y relative to
                // hudTop.
                for (short j = 0; j < skyLayerFrames[stageIdx][i].length; j++) {
                    for (short k = 0; k < 2; k++) {
                        // An instance is drawn when its left or right edge lies strictly inside 0
                        // to 176, using the layer width from layerWidths. For example, scrollX
                        // -264 gives -44; an instance at x 29 starts at -15, which is not inside,
                        // but ends at -15 + 33 = 18, which is, so it is drawn.
                        if ((scrollX / 6 + k * 0xB0 +
                                skyLayerFrames[stageIdx][i][j][0] < gameWidth &&
                                scrollX / 6 + k * 0xB0 +
                                        skyLayerFrames[stageIdx][i][j][0] > 0)
                                ||
                                (scrollX / 6 + k * 0xB0 +
                                        skyLayerFrames[stageIdx][i][j][0] +
                                        layerWidths[stageIdx][i] < gameWidth &&
                                        scrollX / 6 + k * 0xB0 +
                                                skyLayerFrames[stageIdx][i][j][0] +
                                                layerWidths[stageIdx][i] > 0)) {
                            drawImage(stageImages[i],
                                    scrollX / 6 + k * 0xB0 +
                                            skyLayerFrames[stageIdx][i][j][0],
                                    hudTop + skyLayerFrames[stageIdx][i][j][1], Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                // 中景层 (1/3 视差)
            } else if (i <= farLayerThresholds[stageIdx][1]) {
                // Middle layers move at one third of the camera speed. Offsets run from -176 to 0,
                // still covered by two copies.
                for (short j = 0; j < skyLayerFrames[stageIdx][i].length; j++) {
                    for (short k = 0; k < 2; k++) {
                        if ((scrollX / 3 + k * 0xB0 +
                                skyLayerFrames[stageIdx][i][j][0] < gameWidth &&
                                scrollX / 3 + k * 0xB0 +
                                        skyLayerFrames[stageIdx][i][j][0] > 0)
                                ||
                                (scrollX / 3 + k * 0xB0 +
                                        skyLayerFrames[stageIdx][i][j][0] +
                                        layerWidths[stageIdx][i] < gameWidth &&
                                        scrollX / 3 + k * 0xB0 +
                                                skyLayerFrames[stageIdx][i][j][0] +
                                                layerWidths[stageIdx][i] > 0)) {
                            drawImage(stageImages[i],
                                    scrollX / 3 + k * 0xB0 +
                                            skyLayerFrames[stageIdx][i][j][0],
                                    hudTop + skyLayerFrames[stageIdx][i][j][1], Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                // 近景层 (1:1 卷动)
            } else {
                // Near layers move one to one with the world, so four copies 176 apart cover the
                // whole 704 pixel width.
                for (short j = 0; j < skyLayerFrames[stageIdx][i].length; j++) {
                    for (short k = 0; k < 4; k++) {
                        // 部分近景层随机跳过剩余绘制 (闪烁)
                        for (short m = 0; m < foregroundStart[stageIdx].length; m++) {
                            // When the current layer is listed in foregroundStart for the scene,
                            // the cycle counter is 1 and randomInt(4) gives 1, the method returns
                            // at this point. The remaining instances and layers are then not drawn
                            // for this frame.
                            if (i == foregroundStart[stageIdx][m] &&
                                    fighterStats[playerIndex][10] == 1 &&
                                    randomInt(4) == 1) {
                                return;
                            }
                        }
                        // The same edge test as for the far layers, using the unscaled camera
                        // offset.
                        if ((scrollX + k * 0xB0 +
                                skyLayerFrames[stageIdx][i][j][0] < gameWidth &&
                                scrollX + k * 0xB0 +
                                        skyLayerFrames[stageIdx][i][j][0] > 0)
                                ||
                                (scrollX + k * 0xB0 +
                                        skyLayerFrames[stageIdx][i][j][0] +
                                        layerWidths[stageIdx][i] < gameWidth &&
                                        scrollX + k * 0xB0 +
                                                skyLayerFrames[stageIdx][i][j][0] +
                                                layerWidths[stageIdx][i] > 0)) {
                            drawImage(stageImages[i],
                                    scrollX + k * 0xB0 +
                                            skyLayerFrames[stageIdx][i][j][0],
                                    hudTop + skyLayerFrames[stageIdx][i][j][1], Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据角色位置调整背景卷动并限制角色的世界坐标
     *
     * @param charIdx 角色索引
     */
    protected void clampCamera(short charIdx) {
        // 玩家超出屏幕时快速卷动
        if (charIdx == playerIndex && fighterStats[charIdx][0] + scrollX < 0)
            scrollX += 4;
        // Only the player's position can move the camera in 4 pixel steps: when field 0, on
        // screen, lies left of 0 or right of 176.
        if (charIdx == playerIndex && fighterStats[charIdx][0] + scrollX > gameWidth)
            scrollX -= 4;

        // Field 0 is the sprite's left edge when facing right and its right edge when facing left.
        // The screen right edge is therefore x + width + scrollX for one facing and x + scrollX
        // for the other. For example, facing right at x 300 with width 40 and scrollX -100 gives
        // 240, past 176, so the camera moves 2 pixels to -102.
        if ((fighterStats[charIdx][6] == 0 ? fighterStats[charIdx][0] + fighterStats[charIdx][4] + scrollX
                : fighterStats[charIdx][0] + scrollX) > gameWidth) {
            // At the world's right end the camera is pinned at -528 and the fighter is placed
            // against the 704 pixel edge, taking its facing into account.
            if (scrollX <= -526) {
                scrollX = -528;
                fighterStats[charIdx][0] = fighterStats[charIdx][6] == 0
                        ? worldWidth - fighterStats[charIdx][4]
                        : worldWidth;
            } else
                scrollX -= 2;
        } else if ((fighterStats[charIdx][6] == 0 ? (scrollX + fighterStats[charIdx][0])
                : (scrollX - fighterStats[charIdx][4] + fighterStats[charIdx][0])) <= 0) {
            // The same happens at the left end: the camera is pinned at 0 and the fighter's left
            // edge is placed at world x 0.
            if (scrollX >= 0) {
                scrollX = 0;
                fighterStats[charIdx][0] = fighterStats[charIdx][6] == 0 ? 0
                        : fighterStats[charIdx][4];
            } else
                scrollX += 2;
        }

        // Final world bounds by facing. A right-facing fighter keeps x between 0 and 704 minus its
        // width, and a left-facing one between its width and 704. Each branch also limits scrollX
        // on one side only.
        if (fighterStats[charIdx][6] == 0) {
            // 朝右角色的世界坐标限制
            if (fighterStats[charIdx][0] <= 0)
                fighterStats[charIdx][0] = 0;
            else if (fighterStats[charIdx][0] >= worldWidth - fighterStats[charIdx][4])
                fighterStats[charIdx][0] = worldWidth - fighterStats[charIdx][4];

            if (scrollX >= 0)
                scrollX = 0;
        } else {
            // 朝左角色的世界坐标限制
            if (fighterStats[charIdx][0] <= fighterStats[charIdx][4])
                fighterStats[charIdx][0] = fighterStats[charIdx][4];
            else if (fighterStats[charIdx][0] >= worldWidth)
                fighterStats[charIdx][0] = worldWidth;

            if (scrollX <= -528)
                scrollX = -528;
        }
    }

    /**
     * 角色每帧更新与绘制: 动作动画、位移、朝向自动翻转、招式特效与判定框、超必杀序列
     */
    protected void drawFighter(short charIdx) {
        // 跳跃时每帧的水平位移
        final short[][] gemStep = {
                { 6, 6, 8, 8, 9, 8, 8, 6, 6 },
                { 5, 5, 7, 7, 9, 7, 7, 5, 5 },
                { 5, 5, 7, 7, 9, 7, 7, 5, 5 },
                { 5, 5, 7, 7, 9, 7, 7, 5, 5 },
                { 5, 5, 7, 7, 9, 7, 7, 5, 5 },
                { 5, 5, 7, 7, 9, 7, 7, 5, 5 }
        };

        // +1 when facing right and -1 when facing left. Attack offsets and effect positions are
        // multiplied by it so that they point forward.
        int dir = fighterStats[charIdx][6] == 0 ? 1 : -1;

        // 动作播放结束
        if (fighterStats[charIdx][3] >= animFrames[charIdx][fighterStats[charIdx][2]].length) {
            // The knockdown action does not loop. It passes the round to the result display and
            // restores the normal frame rate. It also keeps showing its last frame, because field
            // 3 is set back to length - 1 on every pass after the increment at the end of this
            // method.
            if (fighterStats[charIdx][2] == 0xC) {
                // 倒地动作结束 → 胜负展示
                subState = 2;
                frameDelay = 80;
                fighterStats[charIdx][3] = animFrames[charIdx][fighterStats[charIdx][2]].length - 1;
            } else {
                // 其他动作复原为站立(0)
                if (fighterStats[charIdx][2] == 1) {
                    // When a walk step (action 1 or 2, one frame each) ends, the first standing
                    // frame takes over its dx, so the step's motion repeats once more before the
                    // fighter stops. Any other finished action clears that dx.
                    animOffsets[charIdx][0][0][0] = animOffsets[charIdx][1][0][0];
                } else if (fighterStats[charIdx][2] == 2) {
                    animOffsets[charIdx][0][0][0] = animOffsets[charIdx][2][0][0];
                } else {
                    animOffsets[charIdx][0][0][0] = 0;
                }
                // Back to standing. Field 13 is set to 500000, later than any round time in
                // milliseconds because a round lasts at most 99 seconds. An idle fighter therefore
                // never counts as having struck first in resolveCollisions.
                fighterStats[charIdx][3] = 0;
                fighterStats[charIdx][2] = 0;

                fighterStats[charIdx][13] = 500000;
                fighterStats[charIdx][23] = 0;
                // The hitbox is cleared so a finished move cannot still hit.
                setHitbox(charIdx, 0, 0, 0, 0, 0);
            }
        }

        // 当前帧图像宽高
        fighterStats[charIdx][4] = characterImages[charIdx][animFrames[charIdx][fighterStats[charIdx][2]][fighterStats[charIdx][3]]]
                .getWidth();
        fighterStats[charIdx][5] = characterImages[charIdx][animFrames[charIdx][fighterStats[charIdx][2]][fighterStats[charIdx][3]]]
                .getHeight();

        // X坐标更新
        if (fighterStats[charIdx][2] >= 4) {
            // 攻击类动作: 按朝向移动
            fighterStats[charIdx][0] += animOffsets[charIdx][fighterStats[charIdx][2]][fighterStats[charIdx][3]][0]
                    * dir;
        } else if (fighterStats[charIdx][2] == 3) {
            // 跳跃中: 1=向右, 2=向左
            switch (fighterStats[charIdx][23]) {
                // Jump direction comes from field 23: 1 moves right and 2 moves left on screen
                // whatever the facing, and any other value jumps straight up. The steps come from
                // gemStep, one per jump frame. The nine steps of row 0 add up to 65 pixels and
                // those of the other rows to 57.
                default:
                    break;
                case 1:
                    fighterStats[charIdx][0] += gemStep[charIdx][fighterStats[charIdx][3]];
                    break;
                case 2:
                    fighterStats[charIdx][0] -= gemStep[charIdx][fighterStats[charIdx][3]];
                    break;
            }
        } else {
            // Standing and walking use the table dx as it is, so walk action 1 always moves left
            // on screen and action 2 right, whichever way the fighter faces. Attacks, above, are
            // scaled by dir instead.
            fighterStats[charIdx][0] += animOffsets[charIdx][fighterStats[charIdx][2]][fighterStats[charIdx][3]][0];
        }

        // X坐标边界限制
        if (fighterStats[charIdx][6] == 0) {
            // Bounds after moving. A right-facing fighter stays between 0 and 704 minus the
            // opponent's width. A left-facing one stays at least the two widths added together
            // from the left.
            fighterStats[charIdx][0] = fighterStats[charIdx][0] <= 0 ? 0
                    : (fighterStats[charIdx][0] >= worldWidth - fighterStats[opponentOf(charIdx)][4]
                            ? worldWidth - fighterStats[opponentOf(charIdx)][4]
                            : fighterStats[charIdx][0]);
        } else {
            fighterStats[charIdx][0] = fighterStats[charIdx][0] <= (fighterStats[charIdx][4]
                    + fighterStats[opponentOf(charIdx)][4])
                            ? fighterStats[charIdx][4] + fighterStats[opponentOf(charIdx)][4]
                            : fighterStats[charIdx][0];
        }

        // Y坐标更新
        fighterStats[charIdx][1] += animOffsets[charIdx][fighterStats[charIdx][2]][fighterStats[charIdx][3]][1];

        // 落回地面
        if (fighterStats[charIdx][2] == 3
                && fighterStats[charIdx][3] == animFrames[charIdx][fighterStats[charIdx][2]].length - 1) {
            // The final jump frame snaps to the ground line. The jump's dy values after the first
            // (-24, -16, -12, -8, 0, 16, 20, 24) sum to 0, and the snap keeps the feet exact in
            // any case.
            fighterStats[charIdx][1] = groundY;
        }
        // Both hit-reaction actions, 11 and 12, have 13 frames, so length - 8 is frame 5, where
        // they land.
        if (fighterStats[charIdx][2] == 0xB
                && fighterStats[charIdx][3] == animFrames[charIdx][fighterStats[charIdx][2]].length - 8) {
            fighterStats[charIdx][1] = groundY;
        }
        if (fighterStats[charIdx][2] == 0xC
                && fighterStats[charIdx][3] == animFrames[charIdx][fighterStats[charIdx][2]].length - 8) {
            fighterStats[charIdx][1] = groundY;
        }
        // A standing fighter always sits on the ground, so any height left over from an
        // interrupted air action is dropped.
        if (fighterStats[charIdx][2] == 0)
            fighterStats[charIdx][1] = groundY;

        // 双方都处于站立/移动/跳跃时自动调整朝向
        if (fighterStats[charIdx][2] <= 3 && fighterStats[opponentOf(charIdx)][2] <= 3) {
            // Centers in world x: the left edge plus half the width when facing right, the right
            // edge minus half the width when facing left.
            int myCenter = (fighterStats[charIdx][6] == 0
                    ? fighterStats[charIdx][0] + fighterStats[charIdx][4] / 2
                    : fighterStats[charIdx][0] - fighterStats[charIdx][4] / 2);
            int oppCenter = (fighterStats[opponentOf(charIdx)][6] == 0
                    ? fighterStats[opponentOf(charIdx)][0] + fighterStats[opponentOf(charIdx)][4] / 2
                    : fighterStats[opponentOf(charIdx)][0] - fighterStats[opponentOf(charIdx)][4] / 2);

            // 朝右的一方越过对手: 双方互换朝向
            if (myCenter > oppCenter && fighterStats[charIdx][6] == 0) {
                // When the right-facing fighter's center passes the other's, both turn around.
                // Shifting field 0 by the width keeps each sprite where it was, because x switches
                // between left edge and right edge. For example, x 300 with width 40 becomes 340.
                fighterStats[charIdx][6] = facingLeftFlag;
                fighterStats[charIdx][0] += fighterStats[charIdx][4];
                fighterStats[opponentOf(charIdx)][6] = 0;
                fighterStats[opponentOf(charIdx)][0] -= fighterStats[opponentOf(charIdx)][4];
            }
            // Recomputed so that the shadow and the effects below use the new facing.
            dir = fighterStats[charIdx][6] == 0 ? 1 : -1;
        }

        // 阴影
        graphics.setColor(0x6666);
        graphics.fillArc(fighterStats[charIdx][0] + scrollX + dir * fighterStats[charIdx][4] / 2 - 9,
                groundY - 4, 18, 8, 0, 360);

        // 按朝向绘制角色
        drawImageFlipped(characterImages[charIdx][animFrames[charIdx][fighterStats[charIdx][2]][fighterStats[charIdx][3]]],
                fighterStats[charIdx][0] + scrollX,
                fighterStats[charIdx][1],
                (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                fighterStats[charIdx][6]);

        // 招式特效及攻击判定框
        if (fighterStats[charIdx][22] == 1) {
            // Field 22 enables the move's extra sprites and hitbox. It is set when a move starts
            // and cleared by drawHitEffects after a hitbox contact, so each move's hitbox connects
            // at most once. Cases go by character index, then by action. Effect sprites are
            // indexes 12 to 18 of the sheet, and every hitbox is stored in screen coordinates,
            // scrollX included.
            switch (charIdx) {
                case 0:
                    switch (fighterStats[charIdx][2]) {
                        case 6:
                            // From frame 2 a projectile flies ahead by 14 pixels per frame. Its
                            // offset is width + 14 * (frame - 3), so width - 14 at frame 2 and
                            // width + 28 at frame 5.
                            if (fighterStats[charIdx][3] > 1) {
                                drawImageFlipped(characterImages[charIdx][18],
                                        fighterStats[charIdx][0] + scrollX +
                                                dir * (fighterStats[charIdx][4] +
                                                        14 * (fighterStats[charIdx][3] - 3)),
                                        fighterStats[charIdx][1] - 12,
                                        (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStats[charIdx][6]);
                                // For a left-facing fighter the sprite is right-anchored, so the
                                // box's left edge is the drawn x minus the sprite width. The same
                                // pattern is repeated for every hitbox below.
                                setHitbox(charIdx, 1,
                                        fighterStats[charIdx][6] == 0
                                                ? fighterStats[charIdx][0] + scrollX +
                                                        dir * (fighterStats[charIdx][4] +
                                                                14 * (fighterStats[charIdx][3] - 3))
                                                : fighterStats[charIdx][0] + scrollX +
                                                        dir * (fighterStats[charIdx][4] +
                                                                14 * (fighterStats[charIdx][3] - 3)) -
                                                        characterImages[charIdx][18].getWidth(),
                                        fighterStats[charIdx][1] - 12 -
                                                characterImages[charIdx][18].getHeight(),
                                        characterImages[charIdx][18].getWidth(),
                                        characterImages[charIdx][18].getHeight());
                                // The sound fires on a single chosen frame so it plays once per
                                // move.
                                if (!soundOff && fighterStats[charIdx][3] == 5) {
                                    soundPlayer.tryInit();
                                    soundPlayer.playSpecialSound();
                                }
                            } else {
                                // Frames 0 and 1 show the charge glow instead. drawHitSpark's size
                                // limit makes it 40 pixels across.
                                drawHitSpark(fighterStats[charIdx][0] + scrollX +
                                        dir * 10,
                                        fighterStats[charIdx][1] - 16,
                                        2 * (fighterStats[charIdx][3] + 1),
                                        0xFFF83528, (byte) 0);
                            }
                            break;
                        case 7:
                            // Action 7 plays its sound on frame 1, shows image 14 on frames 3 and
                            // 4 and image 16 on frames 5 and 6, each with a matching hitbox.
                            switch (fighterStats[charIdx][3]) {
                                case 1:
                                    if (!soundOff && fighterStats[charIdx][3] == 1) {
                                        soundPlayer.tryInit();
                                        soundPlayer.playSpecialSound();
                                    }
                                    break;
                                case 3:
                                case 4:
                                    drawImageFlipped(characterImages[charIdx][14],
                                            fighterStats[charIdx][0] + scrollX +
                                                    dir * (fighterStats[charIdx][4] - 10),
                                            fighterStats[charIdx][1] - 10,
                                            (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStats[charIdx][6]);
                                    setHitbox(charIdx, 1,
                                            fighterStats[charIdx][6] == 0
                                                    ? fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 10)
                                                    : fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 10) -
                                                            characterImages[charIdx][14].getWidth(),
                                            fighterStats[charIdx][1] - 10 -
                                                    characterImages[charIdx][14].getHeight(),
                                            characterImages[charIdx][14].getWidth(),
                                            characterImages[charIdx][14].getHeight());
                                    break;
                                case 5:
                                case 6:
                                    drawImageFlipped(characterImages[charIdx][16],
                                            fighterStats[charIdx][0] + scrollX +
                                                    dir * (fighterStats[charIdx][4] - 10),
                                            fighterStats[charIdx][1] - 10,
                                            (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStats[charIdx][6]);
                                    setHitbox(charIdx, 1,
                                            fighterStats[charIdx][6] == 0
                                                    ? fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 10)
                                                    : fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 10) -
                                                            characterImages[charIdx][16].getWidth(),
                                            fighterStats[charIdx][1] - 10 -
                                                    characterImages[charIdx][16].getHeight(),
                                            characterImages[charIdx][16].getWidth(),
                                            characterImages[charIdx][16].getHeight());
                                    break;
                            }
                            break;
                        case 8:
                            // From frame 4 the sprite moves forward in 16 pixel steps, 5 steps per
                            // pass, and each pass is drawn 8 pixels lower. For example, at frame
                            // 11, mod(7, 5) = 2 gives offset width + 32, and pass (7 - 2) / 5 = 1
                            // gives y - 10. This action has 19 frames for this character, so there
                            // are three passes.
                            if (fighterStats[charIdx][3] > 3) {
                                drawImageFlipped(characterImages[charIdx][17],
                                        fighterStats[charIdx][0] + scrollX +
                                                dir * (fighterStats[charIdx][4] +
                                                        0x10 * mod(fighterStats[charIdx][3] - 4, 5)),
                                        fighterStats[charIdx][1] -
                                                (3 - (fighterStats[charIdx][3] - 4 -
                                                        mod(fighterStats[charIdx][3] - 4, 5))
                                                        / 5)
                                                        * 8 +
                                                6,
                                        (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStats[charIdx][6]);
                                setHitbox(charIdx, 1,
                                        fighterStats[charIdx][6] == 0
                                                ? fighterStats[charIdx][0] + scrollX +
                                                        dir * (fighterStats[charIdx][4] +
                                                                0x10 * mod(fighterStats[charIdx][3] - 4, 5))
                                                : fighterStats[charIdx][0] + scrollX +
                                                        dir * (fighterStats[charIdx][4] +
                                                                0x10 * mod(fighterStats[charIdx][3] - 4, 5))
                                                        -
                                                        characterImages[charIdx][17].getWidth(),
                                        fighterStats[charIdx][1] -
                                                (3 - (fighterStats[charIdx][3] - 4 -
                                                        mod(fighterStats[charIdx][3] - 4, 5))
                                                        / 5)
                                                        * 8 +
                                                6 -
                                                characterImages[charIdx][17].getHeight(),
                                        characterImages[charIdx][17].getWidth(),
                                        characterImages[charIdx][17].getHeight());
                                if (!soundOff && fighterStats[charIdx][3] == 4) {
                                    soundPlayer.tryInit();
                                    soundPlayer.playSpecialSound();
                                }
                            } else {
                                drawHitSpark(fighterStats[charIdx][0] + scrollX +
                                        dir * 10,
                                        fighterStats[charIdx][1] - 16,
                                        2 * (fighterStats[charIdx][3] + 1),
                                        0xFFF83528, (byte) 0);
                            }
                            break;
                    }
                    break;
                case 1:
                    switch (fighterStats[charIdx][2]) {
                        case 6:
                            // Frames 1 and 4 show image 17, and frames 2 and 3 show image 18;
                            // frame 1 also plays the sound.
                            switch (fighterStats[charIdx][3]) {
                                case 1:
                                case 4:
                                    drawImageFlipped(characterImages[charIdx][17],
                                            fighterStats[charIdx][0] + scrollX +
                                                    dir * (fighterStats[charIdx][4] - 15),
                                            fighterStats[charIdx][1] - 10,
                                            (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStats[charIdx][6]);
                                    setHitbox(charIdx, 1,
                                            fighterStats[charIdx][6] == 0
                                                    ? fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 15)
                                                    : fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 15) -
                                                            characterImages[charIdx][17].getWidth(),
                                            fighterStats[charIdx][1] - 10 -
                                                    characterImages[charIdx][17].getHeight(),
                                            characterImages[charIdx][17].getWidth(),
                                            characterImages[charIdx][17].getHeight());
                                    if (!soundOff && fighterStats[charIdx][3] == 1) {
                                        soundPlayer.tryInit();
                                        soundPlayer.playSpecialSound();
                                    }
                                    break;
                                case 2:
                                case 3:
                                    drawImageFlipped(characterImages[charIdx][18],
                                            fighterStats[charIdx][0] + scrollX +
                                                    dir * (fighterStats[charIdx][4] - 15),
                                            fighterStats[charIdx][1] - 10,
                                            (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStats[charIdx][6]);
                                    setHitbox(charIdx, 1,
                                            fighterStats[charIdx][6] == 0
                                                    ? fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 15)
                                                    : fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 15) -
                                                            characterImages[charIdx][18].getWidth(),
                                            fighterStats[charIdx][1] - 10 -
                                                    characterImages[charIdx][18].getHeight(),
                                            characterImages[charIdx][18].getWidth(),
                                            characterImages[charIdx][18].getHeight());
                                    break;
                            }
                            break;
                        case 7:
                            if (fighterStats[charIdx][3] > 3) {
                                // The effect grows by one pair of images per frame from frame 4.
                                // At frame 6 three pairs are drawn, images 14 to 16 paired with 17
                                // to 15. setHitbox overwrites its fields, so only the last pair's
                                // box remains.
                                for (int i = 0; i < fighterStats[charIdx][3] - 3; i++) {
                                    drawImageFlipped(characterImages[charIdx][14 + i],
                                            fighterStats[charIdx][0] + scrollX +
                                                    dir * (fighterStats[charIdx][4] - 10 * i),
                                            fighterStats[charIdx][1] - 30 - i * 6,
                                            (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStats[charIdx][6]);
                                    drawImageFlipped(characterImages[charIdx][17 - i],
                                            fighterStats[charIdx][0] + scrollX +
                                                    dir * (fighterStats[charIdx][4] - 30 +
                                                            6 * i),
                                            fighterStats[charIdx][1] - 35,
                                            (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStats[charIdx][6]);
                                    setHitbox(charIdx, 1,
                                            fighterStats[charIdx][6] == 0
                                                    ? fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 10 * i)
                                                    : fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 10 * i)
                                                            -
                                                            characterImages[charIdx][14 + i]
                                                                    .getWidth(),
                                            fighterStats[charIdx][1] - 35 -
                                                    characterImages[charIdx][17].getHeight(),
                                            characterImages[charIdx][17].getWidth(),
                                            characterImages[charIdx][17].getHeight());
                                }
                                if (!soundOff && fighterStats[charIdx][3] == 5) {
                                    soundPlayer.tryInit();
                                    soundPlayer.playSpecialSound();
                                }
                            }
                            break;
                        case 8:
                            // For the first four frames, a glow and a 2 by 2 grid of image 14 at
                            // the top of the body each set the hitbox. The break then ends this
                            // case.
                            if (fighterStats[charIdx][3] < 4) {
                                drawHitSpark(fighterStats[charIdx][0] + scrollX +
                                        dir * 28,
                                        fighterStats[charIdx][1] - 33,
                                        2 * (fighterStats[charIdx][3] + 1),
                                        -256, (byte) 0);
                                for (short row = 0; row < 2; row++) {
                                    for (short col = 0; col < 2; col++) {
                                        drawImageFlipped(characterImages[charIdx][14],
                                                fighterStats[charIdx][0] + scrollX +
                                                        dir * (col * 6 - 3),
                                                fighterStats[charIdx][1] -
                                                        fighterStats[charIdx][5] +
                                                        6 * row,
                                                (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                                fighterStats[charIdx][6]);
                                        setHitbox(charIdx, 1,
                                                fighterStats[charIdx][6] == 0
                                                        ? fighterStats[charIdx][0] + scrollX +
                                                                dir * (col * 6 - 3)
                                                        : fighterStats[charIdx][0] + scrollX +
                                                                dir * (col * 6 - 3) -
                                                                characterImages[charIdx][14]
                                                                        .getWidth(),
                                                fighterStats[charIdx][1] -
                                                        fighterStats[charIdx][5] + 6 * row -
                                                        characterImages[charIdx][14].getHeight(),
                                                characterImages[charIdx][14].getWidth(),
                                                characterImages[charIdx][14].getHeight());
                                    }
                                }
                                if (!soundOff && fighterStats[charIdx][3] == 1) {
                                    soundPlayer.tryInit();
                                    soundPlayer.playSpecialSound();
                                }
                                break;
                            }
                            // 两帧交替的特效图
                            drawImageFlipped(characterImages[charIdx][
                                    mod(fighterStats[charIdx][10], 2) + 17],
                                    fighterStats[charIdx][0] + scrollX +
                                            dir * (fighterStats[charIdx][4] - 15),
                                    fighterStats[charIdx][1] - 5,
                                    (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                    fighterStats[charIdx][6]);
                            // Later frames alternate images 18 and 17 as the cycle counter runs 1,
                            // 2, 3, 4 (mod 2 gives 1, 0, 1, 0), and the box follows whichever
                            // image is shown.
                            setHitbox(charIdx, 1,
                                    fighterStats[charIdx][6] == 0
                                            ? fighterStats[charIdx][0] + scrollX +
                                                    dir * (fighterStats[charIdx][4] - 15)
                                            : fighterStats[charIdx][0] + scrollX +
                                                    dir * (fighterStats[charIdx][4] - 15)
                                                    -
                                                    characterImages[charIdx][
                                                            mod(fighterStats[charIdx][10],
                                                                    2) +
                                                            17].getWidth(),
                                    fighterStats[charIdx][1] - 5 -
                                            characterImages[charIdx][
                                                    mod(fighterStats[charIdx][10], 2) + 17]
                                                    .getHeight(),
                                    characterImages[charIdx][
                                            mod(fighterStats[charIdx][10], 2) + 17]
                                            .getWidth(),
                                    characterImages[charIdx][
                                            mod(fighterStats[charIdx][10], 2) + 17]
                                            .getHeight());
                            // This 2 by 2 grid sits 25 pixels ahead of the body and sets no
                            // hitbox.
                            for (short row = 0; row < 2; row++) {
                                for (short col = 0; col < 2; col++) {
                                    drawImageFlipped(characterImages[charIdx][14],
                                            fighterStats[charIdx][0] + scrollX +
                                                    dir * (col * 6 + 25),
                                            fighterStats[charIdx][1] - 17 + 6 * row,
                                            (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStats[charIdx][6]);
                                }
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (fighterStats[charIdx][2]) {
                        case 6:
                            // Frames 1 to 4 all show image 18 and set its box. Frame 1 also plays
                            // the sound.
                            switch (fighterStats[charIdx][3]) {
                                case 1:
                                case 4:
                                    if (!soundOff && fighterStats[charIdx][3] == 1) {
                                        soundPlayer.tryInit();
                                        soundPlayer.playSpecialSound();
                                    }
                                    drawImageFlipped(characterImages[charIdx][18],
                                            fighterStats[charIdx][0] + scrollX +
                                                    dir * (fighterStats[charIdx][4] - 15),
                                            fighterStats[charIdx][1] - 10,
                                            (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStats[charIdx][6]);
                                    setHitbox(charIdx, 1,
                                            fighterStats[charIdx][6] == 0
                                                    ? fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 15)
                                                    : fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 15) -
                                                            characterImages[charIdx][18].getWidth(),
                                            fighterStats[charIdx][1] - 10 -
                                                    characterImages[charIdx][18].getHeight(),
                                            characterImages[charIdx][18].getWidth(),
                                            characterImages[charIdx][18].getHeight());
                                    break;
                                case 2:
                                case 3:
                                    drawImageFlipped(characterImages[charIdx][18],
                                            fighterStats[charIdx][0] + scrollX +
                                                    dir * (fighterStats[charIdx][4] - 15),
                                            fighterStats[charIdx][1] - 10,
                                            (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStats[charIdx][6]);
                                    setHitbox(charIdx, 1,
                                            fighterStats[charIdx][6] == 0
                                                    ? fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 15)
                                                    : fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 15) -
                                                            characterImages[charIdx][18].getWidth(),
                                            fighterStats[charIdx][1] - 10 -
                                                    characterImages[charIdx][18].getHeight(),
                                            characterImages[charIdx][18].getWidth(),
                                            characterImages[charIdx][18].getHeight());
                                    break;
                            }
                            break;
                        case 7:
                            if (fighterStats[charIdx][3] > 3) {
                                // As with character 1's action 7, one more pair of images is added
                                // each frame from frame 4, and the last pair's box is kept.
                                for (int j = 0; j < fighterStats[charIdx][3] - 3; j++) {
                                    drawImageFlipped(characterImages[charIdx][16],
                                            fighterStats[charIdx][0] + scrollX +
                                                    dir * (fighterStats[charIdx][4] - 10 * j),
                                            fighterStats[charIdx][1] - j * 4,
                                            (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStats[charIdx][6]);
                                    drawImageFlipped(characterImages[charIdx][17],
                                            fighterStats[charIdx][0] + scrollX +
                                                    dir * (fighterStats[charIdx][4] - 20 + 3 * j),
                                            fighterStats[charIdx][1],
                                            (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStats[charIdx][6]);
                                    setHitbox(charIdx, 1,
                                            fighterStats[charIdx][6] == 0
                                                    ? fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 20 +
                                                                    3 * j)
                                                    : fighterStats[charIdx][0] + scrollX +
                                                            dir * (fighterStats[charIdx][4] - 20 +
                                                                    3 * j)
                                                            -
                                                            characterImages[charIdx][17].getWidth(),
                                            fighterStats[charIdx][1] -
                                                    characterImages[charIdx][17].getHeight(),
                                            characterImages[charIdx][17].getWidth(),
                                            characterImages[charIdx][17].getHeight());
                                }
                                if (!soundOff && fighterStats[charIdx][3] == 5) {
                                    soundPlayer.tryInit();
                                    soundPlayer.playSpecialSound();
                                }
                            }
                            break;
                        case 8:
                            // A glow on frames 0 and 1 only. Its size factor is always at least 4,
                            // so drawHitSpark draws it 40 pixels across.
                            if (fighterStats[charIdx][3] < 2) {
                                drawHitSpark(fighterStats[charIdx][0] + scrollX +
                                        dir * 10,
                                        fighterStats[charIdx][1] - 16,
                                        2 * (mod(fighterStats[charIdx][10], 2) * 2 + 2),
                                        0xFF7843FF, (byte) 0);
                            }
                            break;
                    }
                    break;
                case 3:
                    switch (fighterStats[charIdx][2]) {
                        case 6:
                            // Frames 0 and 1 show a glow whose factor alternates between 1 and 2;
                            // drawHitSpark limits both to a 40 pixel circle. Later frames draw
                            // image 15 moving ahead by 12 pixels per frame from frame 2.
                            if (fighterStats[charIdx][3] < 2) {
                                drawHitSpark(fighterStats[charIdx][0] + scrollX +
                                        dir * 5,
                                        fighterStats[charIdx][1] - 19,
                                        mod(fighterStats[charIdx][10], 2) + 1, -1, (byte) 0);
                            } else {
                                drawImageFlipped(characterImages[charIdx][15],
                                        fighterStats[charIdx][0] + scrollX +
                                                dir * (fighterStats[charIdx][4] +
                                                        (fighterStats[charIdx][3] - 2) * 12),
                                        fighterStats[charIdx][1] - 10,
                                        (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStats[charIdx][6]);
                                setHitbox(charIdx, 1,
                                        fighterStats[charIdx][6] == 0
                                                ? fighterStats[charIdx][0] + scrollX +
                                                        dir * (fighterStats[charIdx][4] +
                                                                fighterStats[charIdx][3] * 7)
                                                : fighterStats[charIdx][0] + scrollX +
                                                        dir * (fighterStats[charIdx][4] +
                                                                fighterStats[charIdx][3] * 7)
                                                        -
                                                        characterImages[charIdx][15].getWidth(),
                                        fighterStats[charIdx][1] - 10 -
                                                characterImages[charIdx][15].getHeight(),
                                        characterImages[charIdx][15].getWidth(),
                                        characterImages[charIdx][15].getHeight());
                            }
                            if (!soundOff && fighterStats[charIdx][3] == 5) {
                                soundPlayer.tryInit();
                                soundPlayer.playSpecialSound();
                            }
                            break;
                    }
                    break;
                case 4:
                    switch (fighterStats[charIdx][2]) {
                        case 6:
                            // Here the factor alternates between 0 and 1, so the glow switches
                            // between 20 and 40 pixels every frame.
                            if (fighterStats[charIdx][3] < 2) {
                                drawHitSpark(fighterStats[charIdx][0] + scrollX +
                                        dir * 5,
                                        fighterStats[charIdx][1] - 19,
                                        mod(fighterStats[charIdx][10], 2), -1, (byte) 0);
                            } else {
                                drawImageFlipped(characterImages[charIdx][15],
                                        fighterStats[charIdx][0] + scrollX +
                                                dir * (fighterStats[charIdx][4] +
                                                        fighterStats[charIdx][3] * 8),
                                        fighterStats[charIdx][1] - 6,
                                        (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStats[charIdx][6]);
                                setHitbox(charIdx, 1,
                                        fighterStats[charIdx][6] == 0
                                                ? fighterStats[charIdx][0] + scrollX +
                                                        dir * (fighterStats[charIdx][4] +
                                                                (fighterStats[charIdx][3] - 2) * 12)
                                                : fighterStats[charIdx][0] + scrollX +
                                                        dir * (fighterStats[charIdx][4] +
                                                                (fighterStats[charIdx][3] - 2) * 12)
                                                        -
                                                        characterImages[charIdx][15].getWidth(),
                                        fighterStats[charIdx][1] - 6 -
                                                characterImages[charIdx][15].getHeight(),
                                        characterImages[charIdx][15].getWidth(),
                                        characterImages[charIdx][15].getHeight());
                            }
                            if (!soundOff && fighterStats[charIdx][3] == 5) {
                                soundPlayer.tryInit();
                                soundPlayer.playSpecialSound();
                            }
                            break;
                    }
                    break;
                case 5:
                    switch (fighterStats[charIdx][2]) {
                        case 8:
                            // Only frames 7 and later show image 12 beside the body. This effect
                            // sets no hitbox.
                            if (fighterStats[charIdx][3] > 6) {
                                drawImageFlipped(characterImages[charIdx][12],
                                        fighterStats[charIdx][0] + scrollX +
                                                dir * 8,
                                        fighterStats[charIdx][1],
                                        (fighterStats[charIdx][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStats[charIdx][6]);
                                if (!soundOff && fighterStats[charIdx][3] == 7) {
                                    soundPlayer.tryInit();
                                    soundPlayer.playSpecialSound();
                                }
                            }
                            break;
                    }
                    break;
            }
        }

        // 被击飞/倒地及跳跃落地音效
        if (fighterStats[charIdx][2] > 10
                && (fighterStats[charIdx][3] == 5 || ((fighterStats[charIdx][3] == 8)))) {
            // Actions above 10, the two hit reactions, play the fall sound on frames 5 and 8. A
            // jump plays it on frame 6.
            if (!soundOff) {
                soundPlayer.tryInit();
                soundPlayer.playFallSound();
            }
        }
        if (fighterStats[charIdx][2] == 3 && fighterStats[charIdx][3] == 6) {
            if (!soundOff) {
                soundPlayer.tryInit();
                soundPlayer.playFallSound();
            }
        }

        // The frame advances after drawing, so the end-of-action check at the top of the next call
        // sees an index equal to the row length one pass after the last frame was shown.
        fighterStats[charIdx][3]++;

        // 超必杀: 依次播放一串动作
        if (fighterStats[charIdx][7] == 1) {
            // 各角色超必杀的动作序列
            final short[][] superMoveSequences = {
                    { 0, 6, 5, 5, 4, 4, 7, 8 },
                    { 0, 5, 5, 4, 6, 4, 7, 8 },
                    { 0, 5, 5, 4, 6, 7, 4, 8 },
                    { 0, 6, 5, 4, 6, 7, 4, 5 },
                    { 0, 7, 5, 5, 6, 7, 5, 4 },
                    { 0, 4, 4, 6, 6, 6, 7, 4 }
            };

            // 贴近对手
            fighterStats[charIdx][0] = fighterStats[opponentOf(charIdx)][0] +
                    (-dir * (fighterStats[opponentOf(charIdx)][4] * 2 +
                            fighterStats[opponentOf(charIdx)][4] / 4));

            // 当前动作结束 → 下一个动作
            if (fighterStats[charIdx][3] == animFrames[charIdx][fighterStats[charIdx][2]].length) {
                // During a super the fighter is pinned each frame 2.25 opponent widths behind the
                // opponent; for an opponent at x 400 and width 40, facing right, that is 400 - (80
                // + 10) = 310. Each action in the character's eight-step list starts when the
                // previous one ends. Clearing field 19 lets every step deal damage once, and field
                // 22 re-enables its effects.
                fighterStats[charIdx][3] = 0;
                fighterStats[charIdx][19] = 0;
                fighterStats[charIdx][22] = 1;
                fighterStats[charIdx][8]++;
                // 序列完成: 回到原位, 对手被击飞
                if (fighterStats[charIdx][8] == superMoveSequences[charIdx].length) {
                    // After the last step the super ends. The fighter returns to the x saved in
                    // field 9 when the super began, and the opponent is put into hit reaction 11
                    // from frame 0.
                    fighterStats[charIdx][7] = 0;
                    fighterStats[charIdx][8] = 0;
                    fighterStats[charIdx][2] = 0;
                    fighterStats[charIdx][0] = fighterStats[charIdx][9];
                    fighterStats[charIdx][19] = 0;
                    fighterStats[opponentOf(charIdx)][2] = 0xB;
                    fighterStats[opponentOf(charIdx)][3] = 0;
                } else {
                    // Every sequence starts with 0, standing, which is what field 2 holds when a
                    // super begins.
                    fighterStats[charIdx][2] = superMoveSequences[charIdx][fighterStats[charIdx][8]];
                }
            }
        }
    }

    /**
     * 绘制击中/防住特效
     */
    protected void drawHitEffects(short victimIdx) {
        // 每角色每帧图的特效位置 [x, y, w, h]
        final short[][][] hitFrames = new short[][][] {
                { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 25, 8, 15, 12 }, { 0, 0, 0, 0 },
                        { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 28, 10, 14, 8 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
                        { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } },
                { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 24, 4, 16, 14 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
                        { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
                        { 29, 6, 11, 12 }, { 0, 0, 0, 0 }, { 13, 0, 12, 14 } },
                { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 22, 2, 17, 19 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
                        { 20, 3, 12, 15 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
                        { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 16, 6, 12, 21 }, { 1, 7, 15, 21 }, { 23, 17, 16, 11 },
                        { 0, 0, 12, 16 }, { 0, 0, 19, 22 }, { 0, 0, 27, 26 } },
                { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
                        { 29, 6, 16, 23 }, { 0, 8, 15, 24 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 33, 6, 11, 12 },
                        { 0, 0, 0, 0 }, { 24, 10, 10, 10 }, { 22, 9, 12, 13 }, { 14, 0, 16, 17 } },
                { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 37, 6, 16, 14 }, { 0, 0, 35, 12 },
                        { 0, 0, 25, 8 }, { 23, 18, 12, 12 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
                        { 31, 6, 14, 12 }, { 21, 20, 21, 16 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 16, 13 } },
                { { 0, 0, 0, 0 }, { 34, 0, 18, 19 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 54, 22 },
                        { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 29, 0, 26, 22 }, { 23, 0, 31, 28 }, { 3, 26, 20, 17 },
                        { 18, 15, 18, 21 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }
        };

        // hitFrames gives, for each character and sprite index, an area [x, y, w, h] measured from
        // the sprite's x origin and its top; a zero height means that sprite has no area. This
        // method is called for a fighter whose field 20 was set by resolveCollisions, marking the
        // side whose strike landed (1) or was blocked (2).
        int dir = (fighterStats[victimIdx][6] == 0 ? 1 : -1);
        // paint calls this after drawFighter has already advanced field 3, so frame - 1 is the
        // frame just drawn, floored at 0.
        short attackFrameIdx = (short) ((fighterStats[victimIdx][3] - 1 < 0)
                ? 0
                : fighterStats[victimIdx][3] - 1);

        graphics.setClip(0, 0, screenWidth, screenHeight);

        // 判定框命中: 在判定框中心绘制
        if (fighterStats[victimIdx][14] == 1) {
            // With an active hitbox the effect goes to the box center: a spark with the hit sound
            // for a landed strike, or an ellipse flash with the block sound for a blocked one.
            if (fighterStats[victimIdx][20] == 1)
                drawHitSpark(fighterStats[victimIdx][15] + fighterStats[victimIdx][17] / 2,
                        fighterStats[victimIdx][16] + fighterStats[victimIdx][18] / 2,
                        1, 0xFFFAF2AE, (byte) 1);
            else if (fighterStats[victimIdx][20] == 2)
                drawFlash(fighterStats[victimIdx][15] + fighterStats[victimIdx][17] / 2,
                        fighterStats[victimIdx][16] + fighterStats[victimIdx][18] / 2,
                        0xFFFAF2AE);

            // Turning off the hitbox and field 22 stops drawFighter from drawing this move's
            // effect and setting its box again, so the move connects only once.
            fighterStats[victimIdx][14] = 0;
            fighterStats[victimIdx][22] = 0;
        }
        // 身体命中: 按帧图数据定位
        else if (hitFrames[victimIdx][
                animFrames[victimIdx][fighterStats[victimIdx][2]][attackFrameIdx]][3] != 0) {

            // Without a hitbox the effect goes to the far edge of the sprite's area, x + dir *
            // (area x + area w), halfway down the area's height.
            if (fighterStats[victimIdx][20] == 1)
                drawHitSpark(
                        scrollX + fighterStats[victimIdx][0] +
                                dir * hitFrames[victimIdx][animFrames[victimIdx][fighterStats[victimIdx][2]][attackFrameIdx]][0] +
                                dir * hitFrames[victimIdx][animFrames[victimIdx][fighterStats[victimIdx][2]][attackFrameIdx]][2],
                        fighterStats[victimIdx][1] - fighterStats[victimIdx][5] +
                                hitFrames[victimIdx][animFrames[victimIdx][fighterStats[victimIdx][2]][attackFrameIdx]][1] +
                                hitFrames[victimIdx][animFrames[victimIdx][fighterStats[victimIdx][2]][attackFrameIdx]][3] / 2,
                        1, -1, (byte) 1);
            else if (fighterStats[victimIdx][20] == 2)
                drawFlash(
                        scrollX + fighterStats[victimIdx][0] +
                                dir * hitFrames[victimIdx][animFrames[victimIdx][fighterStats[victimIdx][2]][attackFrameIdx]][0] +
                                dir * hitFrames[victimIdx][animFrames[victimIdx][fighterStats[victimIdx][2]][attackFrameIdx]][2],
                        fighterStats[victimIdx][1] - fighterStats[victimIdx][5] +
                                hitFrames[victimIdx][animFrames[victimIdx][fighterStats[victimIdx][2]][attackFrameIdx]][1] +
                                hitFrames[victimIdx][animFrames[victimIdx][fighterStats[victimIdx][2]][attackFrameIdx]][3] / 2,
                        0x666666);
        }

        // Cleared every time, so each contact shows its effect for one frame only.
        fighterStats[victimIdx][20] = 0;
    }

    /**
     * 招式光球 (mode 0) 或击中图片 (其他 mode)
     */
    protected void drawHitSpark(int centerX, int centerY,
            int radiusFactor, int color, byte mode) {
        // Mode 0 draws a glow whose radius is min(radiusFactor + 1, 2) * 10. A factor of 0 gives
        // 20 pixels across, and any factor of 1 or more gives 40. Other modes play the hit sound
        // and center effect image 7 on the point.
        if (mode == 0) {
            graphics.setColor(color);
            graphics.fillArc(
                    centerX - (radiusFactor + 1 > 2 ? 2 : radiusFactor + 1) * 10,
                    centerY - (radiusFactor + 1 > 2 ? 2 : radiusFactor + 1) * 10,
                    (radiusFactor + 1 > 2 ? 2 : radiusFactor + 1) * 20,
                    (radiusFactor + 1 > 2 ? 2 : radiusFactor + 1) * 20,
                    0, 360);
        } else {
            if (!soundOff) {
                soundPlayer.tryInit();
                soundPlayer.playHitSound();
            }
            drawImage(effectImages[7], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * 超必杀时的随机条纹
     */
    protected void drawStatic(int color) {
        graphics.setColor(color);
        // Six stripes per frame. Each has x from -3 to 4 and width 168 to 183, so it nearly spans
        // the screen, a y anywhere in the battle strip, and height 1, since randomInt(1) is always
        // 0.
        for (short i = 0; i < 6; i++) {
            int sx = 4 - randomInt(8);
            int sy = hudTop + randomInt(panelHeight);
            int sw = 0xA8 + randomInt(16);
            int sh = 1 + randomInt(1);
            graphics.fillRect(sx, sy, sw, sh);
        }
    }

    /**
     * 防住时的椭圆闪光
     */
    protected void drawFlash(int x, int y, int color) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(color);
        // A 12 by 18 ellipse centered on the point.
        graphics.fillArc(x - 6, y - 8, 12, 18, 0, 360);
        if (!soundOff) {
            soundPlayer.tryInit();
            soundPlayer.playBlockSound();
        }
    }

    /**
     * 绘制 HUD: HP条、气槽、头像、胜局数、剩余时间
     */
    protected void drawHud() {
        // The HP bars are 77 wide at y 32, the right one at x 176 - 77 - 1 = 98. The power bars
        // have the same size, at y 208 - 7 - 24 = 177.
        final int hpLeftX = 0;
        final int hpLeftY = 32;
        final int hpLeftW = 77;
        final int hpLeftH = 7;

        final int hpRightW = 77;
        final int hpRightH = 7;
        final int hpRightX = screenWidth - hpRightW - 1;
        final int hpRightY = 32;

        final int ctLeftW = 77;
        final int ctLeftH = 7;
        final int ctLeftX = 0;
        final int ctLeftY = screenHeight - ctLeftH - 24;

        final int ctRightW = 77;
        final int ctRightH = 7;
        final int ctRightX = screenWidth - ctRightW - 1;
        final int ctRightY = screenHeight - ctRightH - 24;

        graphics.setClip(0, 0, screenWidth, screenHeight);

        // 损失HP显示量逐帧减少
        fighterStats[playerIndex][21]--;
        // Field 21, the HP recently lost, shrinks by 1 per frame down to 0. It is the red tail
        // drawn behind the current HP.
        fighterStats[playerIndex][21] = fighterStats[playerIndex][21] <= 0 ? 0 : fighterStats[playerIndex][21];
        fighterStats[opponentIndex][21]--;
        fighterStats[opponentIndex][21] = fighterStats[opponentIndex][21] <= 0 ? 0 : fighterStats[opponentIndex][21];

        graphics.setColor(0xFFFFFF);
        graphics.fillRect(hpLeftX + 1, hpLeftY + 1, hpLeftW - 1, hpLeftH - 1);
        graphics.fillRect(hpRightX + 1, hpRightY + 1, hpRightW - 1, hpRightH - 1);

        // Red is drawn for HP plus the tail and yellow for HP over it, which leaves the recent
        // loss showing in red. For example, HP 70 with a tail of 10 gives 80 * 74 / 100 = 59
        // pixels of red and 70 * 74 / 100 = 51 of yellow, an 8 pixel red strip that shrinks each
        // frame.
        graphics.setColor(0xFF0000); // 刚损失的HP
        graphics.fillRect(hpLeftX + 2, hpLeftY + 2,
                (fighterStats[playerIndex][11] + fighterStats[playerIndex][21]) * (hpLeftW - 3) / maxHealth,
                hpLeftH - 3);
        // The opponent's bar grows from the right, starting at 98 - 1 + 77 - length = 174 -
        // length.
        graphics.fillRect(hpRightX - 1 + hpRightW -
                (fighterStats[opponentIndex][11] + fighterStats[opponentIndex][21]) * (hpRightW - 3) / maxHealth,
                hpRightY + 2,
                (fighterStats[opponentIndex][11] + fighterStats[opponentIndex][21]) * (hpRightW - 3) / maxHealth,
                hpRightH - 3);

        graphics.setColor(0xFFFF00); // 当前HP
        graphics.fillRect(hpLeftX + 2, hpLeftY + 2,
                fighterStats[playerIndex][11] * (hpLeftW - 3) / maxHealth,
                hpLeftH - 3);
        graphics.fillRect(hpRightX - 1 + hpRightW -
                fighterStats[opponentIndex][11] * (hpRightW - 3) / maxHealth,
                hpRightY + 2,
                fighterStats[opponentIndex][11] * (hpLeftW - 3) / maxHealth,
                hpRightH - 3);

        graphics.setColor(0x999999);
        graphics.drawRoundRect(hpLeftX, hpLeftY, hpLeftW, hpLeftH, 2, 2);
        graphics.drawRoundRect(hpRightX, hpRightY, hpRightW, hpRightH, 2, 2);

        // HUD frame 1 is centered over the bars, with its top at y 15.
        drawImage(hudImages[1], screenWidth / 2, hpLeftY - 17, Graphics.HCENTER | Graphics.TOP);

        // 气槽
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(ctLeftX + 1, ctLeftY + 1, ctLeftW - 1, ctLeftH - 1);
        graphics.fillRect(ctRightX + 1, ctRightY + 1, ctRightW - 1, ctRightH - 1);

        graphics.setColor(0x441BDC);
        // A full 30 power fills 74 pixels, so 10 power is 24 pixels.
        graphics.fillRect(ctLeftX + 2, ctLeftY + 2,
                fighterStats[playerIndex][12] * (ctLeftW - 3) / maxPower,
                ctLeftH - 3);
        graphics.fillRect(ctRightX + ctRightW -
                fighterStats[opponentIndex][12] * (ctRightW - 3) / maxPower - 1,
                ctRightY + 2,
                fighterStats[opponentIndex][12] * (ctRightW - 3) / maxPower,
                ctRightH - 3);

        // 已满的气格 (闪烁)
        graphics.setColor(fighterStats[playerIndex][10] == 1 ? 0x441BDC : 0x00FFCC);
        // Each full 10 points draws one 24 pixel cell plus a 1 pixel gap. On cycle counter 1 the
        // cells use the bar's own blue, so full cells blink off one frame in four.
        for (int i = 0; i < fighterStats[playerIndex][12] / 10; i++) {
            graphics.fillRect(ctLeftX + 2 + i * ((ctLeftW - 3) / 3 + 1), ctLeftY + 2,
                    (ctLeftW - 3) / 3, ctLeftH - 3);
        }
        for (int i = 0; i < fighterStats[opponentIndex][12] / 10; i++) {
            graphics.fillRect(ctRightX + ctRightW - i * ((ctRightW - 3) / 3 + 1) -
                    ((ctRightW - 3) / 3 + 1), ctRightY + 2,
                    (ctRightW - 3) / 3, ctRightH - 3);
        }

        // 气格分隔线
        graphics.setColor(0xFFFFFF);
        // Dividers at a third and two thirds of the 74 pixel fill, x 26 and 51 from the bar's left
        // edge.
        graphics.drawLine(ctLeftX + 2 + (ctLeftW - 3) * 1 / 3, ctLeftY + 2,
                ctLeftX + 2 + (ctLeftW - 3) * 1 / 3, ctLeftY + 2 + ctLeftH - 3);
        graphics.drawLine(ctLeftX + 2 + (ctLeftW - 3) * 2 / 3, ctLeftY + 2,
                ctLeftX + 2 + (ctLeftW - 3) * 2 / 3, ctLeftY + 2 + ctLeftH - 3);
        graphics.drawLine(ctRightX + 2 + (ctRightW - 3) * 1 / 3, ctRightY + 2,
                ctRightX + 2 + (ctRightW - 3) * 1 / 3, ctRightY + 2 + ctRightH - 3);
        graphics.drawLine(ctRightX + 2 + (ctRightW - 3) * 2 / 3, ctRightY + 2,
                ctRightX + 2 + (ctRightW - 3) * 2 / 3, ctRightY + 2 + ctRightH - 3);

        graphics.setColor(0x999999);
        graphics.drawRoundRect(ctLeftX, ctLeftY, ctLeftW, ctLeftH, 2, 2);
        graphics.drawRoundRect(ctRightX, ctRightY, ctRightW, ctRightH, 2, 2);

        drawImage(hudImages[2], 0, ctLeftY - 2, Graphics.LEFT | Graphics.TOP);

        // HUD frame 0 goes at the top-left with its top at y 5, and frame 2 sits just above the
        // left power bar.
        drawImage(hudImages[0], 0, hpLeftY - 27, Graphics.LEFT | Graphics.TOP);

        // 双方头像
        drawImageFlipped(portraits[playerIndex],
                2, (hpLeftY - 18) / 2, Graphics.LEFT | Graphics.TOP, 0);
        // The opponent's portrait is mirrored so it faces the player's portrait across the top.
        drawImageFlipped(portraits[opponentIndex],
                gameWidth - 3, (hpRightY - 18) / 2, Graphics.RIGHT | Graphics.TOP, facingLeftFlag);

        graphics.setColor(0xFFFFFF);
        graphics.drawRect(2, (hpLeftY - 18) / 2, 16, 16);
        graphics.drawRect(gameWidth - 19, (hpRightY - 18) / 2, 16, 16);

        // 胜局数
        graphics.setColor(0x00FF);
        // One 6 pixel square per round won, 9 pixels apart: the player's run leftward from x 69
        // and the opponent's rightward from x 100.
        for (int i = 0; i < fighterStats[playerIndex][25]; i++) {
            graphics.fillRect(69 - i * 9, (hpLeftY + 18) / 2 - 4, 6, 6);
        }
        for (int i = 0; i < fighterStats[opponentIndex][25]; i++) {
            graphics.fillRect(100 + i * 9, (hpLeftY + 18) / 2 - 4, 6, 6);
        }

        // 剩余时间
        drawNumber(roundTimeLeft,
                roundTimeLeft < 100 ? screenWidth / 2 : screenWidth / 2 + 4,
                hpLeftY - 6);

        // Left menu and right pause, matching the fight screen's soft-key handling in
        // handleKeyInput.
        drawSoftKeys(3, 5);
    }

    /**
     * 绘制暂停菜单
     */
    protected void drawPauseMenu() {
        final String menuItems[] = {
                "返回游戏", "斗技详解", "返回菜单", "退出游戏"
        };
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xFF0000);
        graphics.drawRect(0x18, 0x18, 0x7F, 0x9F);

        graphics.setColor(0xFFFF00);
        for (short i = 0; i < menuItems.length; i++) {
            // Items are 26 pixels apart, starting at y 51.
            graphics.drawString(menuItems[i], 0x58,
                    0x33 + i * 0x1A, Graphics.HCENTER | Graphics.TOP);
        }
        graphics.setColor(0xFF0000);
        // The selected item is drawn again in red over its yellow copy.
        graphics.drawString(menuItems[menuIndex], 0x58,
                0x33 + menuIndex * 0x1A, Graphics.HCENTER | Graphics.TOP);

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Left back label and right confirm label, matching the pause menu's key handling.
        drawSoftKeys(2, 1);
    }

    /**
     * 暂停画面
     */
    protected void drawPaused() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xFF0000);
        graphics.drawRect(0x18, 0x18, 0x7F, 0x9F);
        graphics.drawString("暂停……",
                0x58, 0x4F, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("左软键继续",
                0x58, 0x7F, Graphics.HCENTER | Graphics.TOP);
        // Only the left label, back, is shown; handleKeyInput resumes the fight on the left soft
        // key.
        drawSoftKeys(2, 0);
    }

    /**
     * 用数字图片从右往左绘制数值
     */
    protected void drawNumber(int value, int startX, int startY) {
        // Digits are drawn from the ones place leftward, 7 pixels apart, so startX is the left
        // edge of the last digit. 87 draws 7 at startX and 8 at startX - 7. The loop stops at 0,
        // so the value 0 draws nothing.
        int pos = 0;
        while (value > 0) {
            // For values below 10 this is the value itself; mod would give the same result for
            // positive values.
            int digit = value >= 10 ? mod(value, 10) : value;
            drawImage(digitImages[digit], startX - pos * 7, startY, 0);
            value /= 10;
            pos++;
        }
    }

    /**
     * 回合开始倒计时 / 回合结束结果显示
     */
    protected void drawRoundState() {
        switch (subState) {
            case 0: // 倒计时 3 秒
                // The countdown covers the whole display for 24 frames. Frames 0 to 7 show 3,
                // frames 8 to 15 show 2, and frames 16 to 23 show 1.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xFF0000);
                graphics.drawRect(0x18, 0x18, 0x7F, 0x9F);
                graphics.drawString("准备……",
                        0x58, 0x62, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawString((3 - frameCounter / 8) + "",
                        0x58, 0x74, Graphics.HCENTER | Graphics.BOTTOM);
                // At frame 24 the fight begins and the round clock starts from this moment, so the
                // countdown does not use up round time.
                if (++frameCounter >= 24) {
                    subState = 1;
                    roundStartTime = now();
                    frameCounter = 0;
                    if (!soundOff) {
                        soundPlayer.release();
                        // The battle track is chosen by the opponent's index.
                        soundPlayer.playTrack(opponentIndex, -1);
                    }
                }
                break;

            // Frames 0 to 23 show the knockdown banner, and frame 1 adds the round to the winner's
            // tally exactly once. Frames 24 to 36 show the match winner if either side has two
            // wins; otherwise the counter jumps to 37. Frames 37 to 47 are black, and frame 48
            // starts the next round.
            case 2: // 回合结果
                // 胜者台词 (每角色 2行)
                final String[][] resultLines = {
                        {
                                "        下次还请您多多关",
                                "照！"
                        },
                        {
                                "        你还能打得更好一",
                                "点吗？"
                        },
                        {
                                "        我是大兵一号，懂",
                                "吗？伙计！"
                        },
                        {
                                "        学会应付升龙拳了",
                                "吗？那样才有点机会！"
                        },
                        {
                                "        呵呵，我是最强的",
                                "女人吗？"
                        },
                        {
                                "        死吧！你哪里禁得",
                                "住我的一击！"
                        }
                };

                final String[] charNames = {
                        "舞", "京", "庵", "隆", "丽", "维"
                };

                final int pw = 0x20; // 头像框宽
                final int ph = 0x20; // 头像框高

                if (frameCounter < 24) {
                    // 第1帧累计胜局
                    if (frameCounter == 1) {
                        // Field 24 is 1 for the round's winner and 2 for its loser, as set by
                        // checkRoundEnd.
                        if (fighterStats[playerIndex][24] == 2) {
                            fighterStats[opponentIndex][25]++;
                        } else if (fighterStats[playerIndex][24] == 1) {
                            fighterStats[playerIndex][25]++;
                        }
                    }
                    graphics.setClip(0x18, 0x18, 0x80, 0xA0);
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(0x18, 0x18, 0x7F, 0x9F);
                    graphics.setColor(0xFF0000);
                    graphics.drawRect(0x18, 0x18, 0x7F, 0x9F);
                    graphics.drawString(fighterStats[playerIndex][24] == 1 ? "击    倒"
                            : "被    击    倒",
                            0x58, 0x62, Graphics.HCENTER | Graphics.BOTTOM);

                } else if (frameCounter > 0x24) {
                    fillScreen(0);
                } else {
                    // 一方赢下两局时显示胜者画面
                    if (fighterStats[playerIndex][25] == 2
                            || fighterStats[opponentIndex][25] == 2) {
                        fillScreen(0x960202);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawRect((screenWidth - pw) / 2 - 2, 0x10, pw + 3, ph + 3);
                        graphics.setColor(0xFFFF00);
                        graphics.fillRect((screenWidth - pw) / 2, 0x12, pw, ph);

                        // The winner's standing frame is clipped to the inside of the 32 by 32
                        // box.
                        graphics.setClip((screenWidth - pw) / 2 + 1, 0x13, pw - 2, ph - 2);
                        graphics.drawImage(
                                characterImages[
                                        fighterStats[playerIndex][24] == 1 ? playerIndex : opponentIndex][0],
                                (screenWidth - pw) / 2 + pw / 2,
                                0x12, Graphics.HCENTER | Graphics.TOP);

                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setColor(0xFFFF00);
                        graphics.drawString(
                                fighterStats[playerIndex][24] == 1
                                        ? charNames[playerIndex] + ":胜利        " + charNames[opponentIndex] + ":失败"
                                        : charNames[playerIndex] + ":失败        " + charNames[opponentIndex] + ":胜利",
                                0x58, 0x61, Graphics.HCENTER | Graphics.TOP);

                        graphics.setColor(0xDA2A2A);
                        graphics.fillRect(2, 0x74, 0xAC, 0x50);

                        graphics.setColor(0xFFFFFF);
                        for (short i = 0; i < resultLines[fighterStats[playerIndex][24] == 1
                                ? playerIndex
                                : opponentIndex].length; i++) {
                            graphics.drawString(
                                    resultLines[fighterStats[playerIndex][24] == 1
                                            ? playerIndex
                                            : opponentIndex][i],
                                    4, 0x7A + i * 18, Graphics.LEFT | Graphics.TOP);
                        }
                    } else {
                        // No match winner yet, so the winner screen is skipped. The increment
                        // below makes the counter 38, inside the black phase.
                        frameCounter = 37;
                    }
                }

                // startRound decides, from the win tallies, between another round, the next stage
                // and a return to the menu.
                if (++frameCounter == 48) {
                    if (!soundOff)
                        soundPlayer.release();
                    startRound();
                }
                break;
        }
    }

    /**
     * 将画笔设置为洋红色 (0xFF00FF)
     */
    protected void setMagentaColor() {
        graphics.setColor(0xFF00FF);
    }

    /**
     * 设置角色的攻击判定框
     *
     * @param charIdx 角色索引
     * @param flag    是否启用判定框
     * @param x       判定框左上 x
     * @param y       判定框左上 y
     * @param width   判定框宽
     * @param height  判定框高
     */
    protected void setHitbox(int charIdx, int flag,
            int x, int y, int width, int height) {
        // Fields 14 to 18 are the only hitbox state. resolveCollisions compares them directly with
        // body rectangles in screen space, so callers pass coordinates that already include
        // scrollX.
        fighterStats[charIdx][14] = flag;
        fighterStats[charIdx][15] = x;
        fighterStats[charIdx][16] = y;
        fighterStats[charIdx][17] = width;
        fighterStats[charIdx][18] = height;
    }

    /**
     * 攻击命中: 扣除对手HP, 双方增加气 (每次攻击只计算一次)
     */
    protected void applyMoveCost(short charIdx) {
        // 各角色各攻击动作(4~9)的伤害表
        final byte[][] staminaCost = {
                { 4, 8, 12, 15, 20, 30 },
                { 6, 8, 12, 15, 20, 32 },
                { 5, 9, 12, 15, 20, 32 },
                { 5, 10, 15, 20, 20, 30 },
                { 4, 8, 15, 18, 15, 28 },
                { 5, 9, 18, 22, 18, 32 }
        };

        // Only actions 4 to 9 have a table entry, at index action - 4. Other actions deal nothing.
        if ((fighterStats[charIdx][2] - 4 < 0)
                || (fighterStats[charIdx][2] - 4 >= staminaCost[charIdx].length))
            return;
        if (fighterStats[charIdx][19] != 0) // 已计算过伤害
            return;

        // Field 19 marks this move as already scored, so overlapping for several frames costs HP
        // only once. Starting a new move clears it.
        fighterStats[charIdx][19] = 1;
        // 对手HP
        fighterStats[opponentOf(charIdx)][11] -= staminaCost[charIdx][fighterStats[charIdx][2] - 4] / 2;
        // For example, character 0 in action 6 (entry 12) takes 6 HP from the other fighter, adds
        // 1 power to itself (12 / 8) and 3 to the defender (12 / 4). HP stops at 0 and power at
        // 30. The tail in field 21 only grows while the defender still has HP.
        fighterStats[opponentOf(charIdx)][11] = fighterStats[opponentOf(charIdx)][11] <= 0
                ? 0
                : fighterStats[opponentOf(charIdx)][11];
        // 损失HP显示量
        fighterStats[opponentOf(charIdx)][21] += (fighterStats[opponentOf(charIdx)][11] <= 0
                ? 0
                : staminaCost[charIdx][fighterStats[charIdx][2] - 4] / 2);
        // 攻击方的气
        fighterStats[charIdx][12] += staminaCost[charIdx][fighterStats[charIdx][2] - 4] / 8;
        fighterStats[charIdx][12] = fighterStats[charIdx][12] >= maxPower
                ? maxPower
                : fighterStats[charIdx][12];
        // 被击方的气
        fighterStats[opponentOf(charIdx)][12] += staminaCost[charIdx][fighterStats[charIdx][2] - 4] / 4;
        fighterStats[opponentOf(charIdx)][12] = fighterStats[opponentOf(charIdx)][12] >= maxPower
                ? maxPower
                : fighterStats[opponentOf(charIdx)][12];
    }

    /**
     * 回合结束判定: 时间耗尽或一方HP归零
     */
    protected void checkRoundEnd() {
        // On time-out the higher HP wins, equal HP goes to the opponent, and the result display
        // starts at once.
        if (roundTimeLeft <= 0) {
            // 时间耗尽: HP高的获胜
            if (fighterStats[playerIndex][11] > fighterStats[opponentIndex][11]) {
                fighterStats[playerIndex][24] = 1;
                fighterStats[opponentIndex][24] = 2;
            } else {
                fighterStats[playerIndex][24] = 2;
                fighterStats[opponentIndex][24] = 1;
            }
            subState = 2;
            frameCounter = 0;
        } else if (fighterStats[playerIndex][11] <= 0) {
            // 玩家HP归零
            fighterStats[playerIndex][24] = 2;
            fighterStats[opponentIndex][24] = 1;
            // The player is checked first, so if both reach 0 in the same pass the player loses.
            // The action check starts the knockdown only once. It slows frames to 200 ms and ends
            // any super on both sides, and drawFighter opens the result display when the fall
            // finishes.
            if (fighterStats[playerIndex][2] != 12) {
                setFighterState(playerIndex, 0xC, 0, 0, 0, 0, 0); // 倒地动作
                frameDelay = 200;
                frameCounter = 0;
                fighterStats[opponentIndex][7] = 0;
                fighterStats[playerIndex][7] = 0;
            }
        } else if (fighterStats[opponentIndex][11] <= 0) {
            fighterStats[playerIndex][24] = 1;
            fighterStats[opponentIndex][24] = 2;
            if (fighterStats[opponentIndex][2] != 12) {
                setFighterState(opponentIndex, 0xC, 0, 0, 0, 0, 0); // 倒地动作
                frameDelay = 200;
                frameCounter = 0;
                fighterStats[opponentIndex][7] = 0;
                fighterStats[playerIndex][7] = 0;
            }
        }
    }

    /**
     * 选择新的对手 (避免与之前各关及玩家重复)
     */
    protected void chooseOpponent() {
        // Re-rolls until the opponent differs from the player, then stores it for the current
        // stage.
        opponentIndex = (short) randomInt(characterCount);
        while (opponentIndex == playerIndex) {
            opponentIndex = (short) randomInt(characterCount);
        }
        stageOpponents[stage] = (byte) opponentIndex;

        // Every pair of stage entries up to the current stage is checked. An entry that repeats an
        // earlier one or equals the player is re-rolled, and i is set to 0 so the scan starts
        // over. Six characters minus the player leave exactly five, one for each stage.
        for (short i = 0; i <= stage; i++) {
            for (short j = 0; j < i; j++) {
                if (stageOpponents[i] == stageOpponents[j]
                        || stageOpponents[i] == playerIndex) {
                    opponentIndex = (short) randomInt(characterCount);
                    stageOpponents[i] = (byte) opponentIndex;
                    i = 0; // 重新检测
                }
            }
        }
    }

    /**
     * 按键按下处理
     */
    public void keyPressed(int keyCode) {
        // Keys are dropped while ready is false, that is while resetToMenu or loadAssets rebuild
        // state.
        if (!ready)
            return;

        // 战斗中: 方向键映射为数字键
        if (currentScreen == 9) {
            // During a fight the keys 2, UP, LEFT and RIGHT are rewritten to the digit codes that
            // the combo table in detectCombo uses; other keys pass through unchanged.
            if (keyCode == keyDigit2)
                keyCode = keyDigit9;
            if (keyCode == keyUp)
                keyCode = keyDigit1;
            if (keyCode == keyLeft)
                keyCode = keyDigit4;
            if (keyCode == keyRight)
                keyCode = keyDigit5;
        }

        // Only one key is kept; a second press before the game thread handles the first one
        // replaces it.
        lastKey = (short) keyCode;
        keyPending = true;
    }

    /**
     * 按键释放处理
     */
    public void keyReleased(int keyCode) {
        // Releasing any key stops the held-key repeat and clears the player's jump direction, so a
        // jump that was drifting left or right turns vertical once the key is let go.
        keyPending = false;
        // Covers the moments when loadAssets or resetToMenu has set the rows to null before
        // rebuilding them.
        if (fighterStats[playerIndex] != null) {
            fighterStats[playerIndex][23] = 0; // 清除跳跃方向
        }
    }

    /**
     * 处理按下的按键 (根据当前画面分发)
     */
    protected void handleKeyInput() {
        // During a fade the key stays pending and is handled once the fade ends.
        if (fading)
            return;

        switch (currentScreen) {
            // ---- 主菜单 ----
            case 3:
                // Menu keys are consumed once per press, so holding a key does not repeat it.
                keyPending = false;
                switch (lastKey) {
                    case keyRightSoft:
                    case keySelect:
                        switch (menuIndex) {
                            case 0: // 霸王之路
                                // The three modes all go to character selection with a fade; they
                                // differ only in selectedMode.
                                currentScreen = 6;
                                selectedMode = 1;
                                fading = true;
                                frameCounter = 0;
                                break;
                            case 1: // 新手试练
                                currentScreen = 6;
                                selectedMode = 2;
                                fading = true;
                                frameCounter = 0;
                                break;
                            case 2: // 演武堂
                                currentScreen = 6;
                                selectedMode = 3;
                                fading = true;
                                frameCounter = 0;
                                break;
                            case 3: // 斗技详解
                                // The move list and about screens open directly, without a fade.
                                currentScreen = 4;
                                break;
                            case 6: // 关于
                                currentScreen = 5;
                                break;
                            case 7: // 隐退江湖(退出)
                                midlet.exit();
                                break;
                        }
                        // Every confirm plays the menu sound, including on the settings entries,
                        // which do nothing on confirm.
                        if (!soundOff) {
                            soundPlayer.tryInit();
                            soundPlayer.playMenuSound();
                        }
                        // The menu frame image is freed so the next screen can load its own into
                        // tempImage.
                        tempImage = null;
                        System.gc();
                        Thread.yield();
                        break;

                    case keyDown:
                        // Wraps from 7 to 0. Setting the direction and resetting frameCounter
                        // starts showMainMenu's slide.
                        menuIndex = (menuIndex >= (short) (menuCount - 1)) ? 0 : (short) (menuIndex + 1);
                        menuDirection = 1;
                        frameCounter = 0;
                        if (!soundOff) {
                            soundPlayer.tryInit();
                            soundPlayer.playMenuSound();
                        }
                        break;

                    // ---- 设定切换 (难度/音效) ----
                    case keyRight:
                        // Right steps the difficulty 0, 1, 2, 0 on entry 4 and flips sound on
                        // entry 5; other entries ignore it. The menu sound checks soundOff after
                        // the toggle, so turning sound on plays it and turning it off does not.
                        if (menuIndex == 4)
                            difficulty = (difficulty >= 2) ? 0 : (byte) (difficulty + 1);
                        else if (menuIndex == 5)
                            soundOff = !soundOff;
                        if (!soundOff) {
                            soundPlayer.tryInit();
                            soundPlayer.playMenuSound();
                        }
                        break;

                    case keyLeft:
                        // Left steps the difficulty the other way, wrapping from 0 to 2. Sound
                        // toggles just as with right.
                        if (menuIndex == 4)
                            difficulty = (difficulty <= 0) ? 2 : (byte) (difficulty - 1);
                        else if (menuIndex == 5)
                            soundOff = !soundOff;
                        if (!soundOff) {
                            soundPlayer.tryInit();
                            soundPlayer.playMenuSound();
                        }
                        break;

                    case keyUp:
                        // Wraps from 0 to 7, and a direction of -1 makes the rows slide downward.
                        menuIndex = (menuIndex <= 0) ? (short) (menuCount - 1) : (short) (menuIndex - 1);
                        menuDirection = -1;
                        frameCounter = 0;
                        if (!soundOff) {
                            soundPlayer.tryInit();
                            soundPlayer.playMenuSound();
                        }
                        break;
                }
                break;

            // ---- 斗技详解 ----
            case 4:
                keyPending = false;
                switch (lastKey) {
                    case keyLeftSoft:
                        // pauseStartTime is nonzero only after a fight was paused (resetToMenu clears
                        // it), so this chooses between going back to the pause menu and the main menu.
                        if (pauseStartTime != 0)
                            currentScreen = 10; // 战斗中 → 暂停菜单
                        else
                            resetToMenu();
                        break;

                    case keyDown:
                        // Seven pages, 0 to 6, wrapping both ways.
                        selectedMove = (selectedMove >= 6) ? 0 : (byte) (selectedMove + 1);
                        break;

                    case keyUp:
                        selectedMove = (selectedMove <= 0) ? 6 : (byte) (selectedMove - 1);
                        break;
                }
                break;

            // ---- 关于 ----
            case 5:
                keyPending = false;
                // The about screen only responds to the left soft key.
                if (lastKey == keyLeftSoft)
                    resetToMenu();
                break;

            // ---- 角色选择 ----
            case 6:
                keyPending = false;
                switch (lastKey) {
                    case keyRightSoft:
                    case keySelect: {
                        // Confirming picks the opponent, drops the selection screen's images and
                        // fades to the stage name. The fight art itself is loaded when that fade
                        // ends.
                        chooseOpponent();
                        tempImage = null;
                        frameCounter = 0;
                        for (short i = 0; i < portraits.length; i++)
                            portraits[i] = null;
                        System.gc();
                        Thread.yield();
                        currentScreen = 8;
                        fading = true;
                        break;
                    }
                    case keyLeftSoft:
                        resetToMenu();
                        break;

                    // ---- 下一个角色 ----
                    case keyDown:
                    case keyRight:
                        // The current character's sprite row is dropped before moving on; the
                        // selection screen itself only draws portraits. frameCounter restarts so
                        // the new profile scrolls from the top.
                        for (short i = 0; i < characterImages[playerIndex].length; i++)
                            characterImages[playerIndex][i] = null;
                        playerIndex = (playerIndex >= characterCount - 1)
                                ? 0
                                : (short) (playerIndex + 1);
                        frameCounter = 0;
                        break;

                    // ---- 上一个角色 ----
                    case keyLeft:
                    case keyUp:
                        for (short i = 0; i < characterImages[playerIndex].length; i++)
                            characterImages[playerIndex][i] = null;
                        playerIndex = (playerIndex <= 0)
                                ? (short) (characterCount - 1)
                                : (short) (playerIndex - 1);
                        frameCounter = 0;
                        break;
                }
                // Every key on this screen plays the menu sound, including confirm and back.
                if (!soundOff) {
                    soundPlayer.tryInit();
                    soundPlayer.playMenuSound();
                }
                break;

            // ---- 战斗中 ----
            case 9:
                // In the fight, keyPending is cleared only for the soft keys. Move keys leave it
                // set, so recordKey runs again on every pass while the key is held.
                switch (lastKey) {
                    case keyRightSoft: // → 暂停
                        keyPending = false;
                        // Both pause paths record when the pause began, so resuming can move
                        // roundStartTime forward by the time spent paused.
                        pauseStartTime = now();
                        currentScreen = 11;
                        if (!soundOff)
                            soundPlayer.release();
                        break;
                    case keyLeftSoft: // → 暂停菜单
                        keyPending = false;
                        pauseStartTime = now();
                        currentScreen = 10;
                        menuIndex = 0;
                        if (!soundOff)
                            soundPlayer.release();
                        break;
                    default:
                        recordKey();
                        break;
                }
                break;

            // ---- 暂停菜单 ----
            case 10:
                keyPending = false;
                switch (lastKey) {
                    case keyRightSoft:
                    case keySelect:
                        switch (menuIndex) {
                            case 0: // 返回游戏
                                // Resuming adds the paused span to roundStartTime, restarts the
                                // battle track and returns to the fight.
                                roundStartTime += now() - pauseStartTime;
                                currentScreen = 9;
                                if (!soundOff) {
                                    soundPlayer.release();
                                    soundPlayer.playTrack(opponentIndex, -1);
                                }
                                break;
                            case 1: // 斗技详解
                                // A move list opened from here returns to this menu, because
                                // pauseStartTime is nonzero.
                                currentScreen = 4;
                                break;
                            case 2: // 返回菜单
                                resetToMenu();
                                break;
                            case 3: // 退出游戏
                                midlet.exit();
                                break;
                        }
                        break;

                    case keyLeftSoft:
                        roundStartTime += now() - pauseStartTime;
                        currentScreen = 9;
                        if (!soundOff) {
                            soundPlayer.release();
                            soundPlayer.playTrack(opponentIndex, -1);
                        }
                        break;

                    case keyDown:
                        // Four items, wrapping from 3 to 0 and from 0 to 3.
                        menuIndex = (menuIndex >= 3)
                                ? 0
                                : (short) (menuIndex + 1);
                        if (!soundOff) {
                            soundPlayer.tryInit();
                            soundPlayer.playMenuSound();
                        }
                        break;

                    case keyUp:
                        menuIndex = (menuIndex <= 0)
                                ? 3
                                : (short) (menuIndex - 1);
                        if (!soundOff) {
                            soundPlayer.tryInit();
                            soundPlayer.playMenuSound();
                        }
                        break;
                }
                break;

            // ---- 暂停画面 ----
            case 11:
                keyPending = false;
                // Only the left soft key resumes, with the same clock adjustment as the pause
                // menu.
                if (lastKey == keyLeftSoft) {
                    roundStartTime += now() - pauseStartTime;
                    currentScreen = 9;
                    if (!soundOff) {
                        soundPlayer.release();
                        soundPlayer.playTrack(opponentIndex, -1);
                    }
                }
                break;

            // ---- 通关画面 ----
            case 12:
                keyPending = false;
                switch (lastKey) {
                    // Either confirm key returns to the menu, and the left soft key exits.
                    case keyRightSoft:
                    case keySelect:
                        resetToMenu();
                        break;
                    case keyLeftSoft:
                        midlet.exit();
                        break;
                }
                break;
        }
    }

    /**
     * 记录按键到历史 (用于招式按键序列检测)
     */
    protected void recordKey() {
        // While jumping, keys 4 and 5 set the jump direction and are not added to the combo
        // history.
        if (fighterStats[playerIndex][2] == stateJump) // 跳跃中 → 记录方向
        {
            // Left sets jump direction 2 and right sets 1. Other keys are ignored during a jump.
            switch (lastKey) {
                case keyDigit4:
                    fighterStats[playerIndex][23] = 2;
                    break;
                case keyDigit5:
                    fighterStats[playerIndex][23] = 1;
                    break;
            }
        } else {
            // Codes and times are stored as strings and parsed back by detectCombo. The time lets
            // detectCombo drop presses older than one second.
            keyHistory.addElement(intToString(lastKey));
            keyTimes.addElement(timeToString(now()));
        }

        // 只保留最近 3 次按键
        if (keyHistory.size() > 3) {
            // Only the three newest presses are kept, which is the longest pattern length; the
            // oldest is removed from both vectors.
            keyHistory.removeElementAt(0);
            keyTimes.removeElementAt(0);
        }
    }

    /**
     * AI 逻辑: 根据自身HP、对手动作、双方距离、难度和回合数决定动作
     */
    protected void updateAI(short aiIdx) {
        // 0 means stand. The decision is turned into an action at the end of the method.
        short actionDecision = 0;

        // For example, difficulty 1 in round 1 gives range 14, reactionFactor 5 and attackVariety
        // 3. randomInt(reactionFactor) == 1 has odds of 1 in reactionFactor, so a smaller factor
        // makes a branch fire more often. A higher difficulty raises the factor and later rounds
        // lower it.
        short attackRange = (short) (12 + roundCount * 2);
        short reactionFactor = (short) (5 - roundCount + difficulty);
        short attackVariety = (short) (1 + 2 * difficulty);

        // Branches on the fighter's own HP in steps of 20: HP 0 to 39, 40 to 79, and 80 to 100
        // (100 / 20 = 5). Within each band the choice depends on the opponent's action and the
        // distance. Close means the gap between the x values is at most both widths plus
        // attackRange; far means at least both widths plus 8 * attackRange.
        switch (fighterStats[aiIdx][11] / 20) {
            case 0:
            case 1:
                // Decision values: 0 stands, 1 and 2 walk, 3 jumps, and 4 and above start the
                // action with that number. 8 spends one power cell, and 10 or more attempts the
                // super.
                switch (fighterStats[opponentOf(aiIdx)][2]) {
                    case 0:
                        // Close and the opponent standing: a 1 in 2 * reactionFactor chance of 3
                        // plus up to attackVariety - 1, otherwise a chance of an attack from 4
                        // upward, otherwise a chance to walk, and otherwise stand.
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor * 2) == 1 ? (short) (3 + randomInt(attackVariety))
                                    : randomInt(reactionFactor) == 1 ? (short) (4 + randomInt(attackVariety * 2))
                                    : randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 1 : (short) 2 : (short) 0;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1 : (short) 0;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? (short) 0 : fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1;
                        break;
                    case 1:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (4 + randomInt(attackVariety * 2)) : (short) 0;
                            break;
                        }
                        if (fighterStats[aiIdx][6] == 0) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) 0 : fighterStats[opponentOf(aiIdx)][2] == 2 ? (short) 1 : (short) 2;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? (short) 0 : fighterStats[opponentOf(aiIdx)][2] == 2 ? (short) 2 : (short) 1;
                        break;
                    case 2:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (4 + randomInt(attackVariety * 2)) : (short) 0;
                            break;
                        }
                        if (fighterStats[aiIdx][6] == 0) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) 0 : fighterStats[opponentOf(aiIdx)][2] == 2 ? (short) 2 : (short) 1;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? (short) 0 : fighterStats[opponentOf(aiIdx)][2] == 2 ? (short) 1 : (short) 2;
                        break;
                    case 3:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (6 + randomInt(attackVariety)) : (short) 0;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1
                                    : randomInt(reactionFactor) == 1 ? (short) 6 : (short) 0;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 1 : (short) 2
                                : fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1;
                        break;
                    case 4:
                    case 5:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (6 + randomInt(attackVariety + 1)) : fighterStats[aiIdx][6] == 0 ? (short) 1 : (short) 2;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (8 + randomInt(attackVariety)) : fighterStats[aiIdx][6] == 0 ? (short) 1 : (short) 2;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? (short) (6 + randomInt(attackVariety * 2)) : fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1;
                        break;
                    case 6:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (7 + randomInt(attackVariety * 2))
                                    : randomInt(reactionFactor / 2) == 1 ? (short) 3 : (short) 0;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (8 + randomInt(attackVariety)) : (short) 0;
                            break;
                        }
                        actionDecision = randomInt(2) == 1 ? (short) 3 : (short) 9;
                        break;
                    case 7:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (7 + randomInt(attackVariety * 2))
                                    : randomInt(reactionFactor / 2) == 1 ? (short) 3 : (short) 9;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (8 + randomInt(attackVariety)) : (short) 0;
                            break;
                        }
                        actionDecision = randomInt(2) == 1 ? (short) 3 : (short) 9;
                        break;
                    case 8:
                        // Opponent in action 8: mostly 9, with a 1 in 3 * reactionFactor chance of
                        // 10, a super attempt.
                        actionDecision = randomInt(3 * reactionFactor) == 1 ? (short) 10 : (short) 9;
                        break;
                    case 9:
                    case 10:
                    case 11:
                        // Opponent in a hit reaction or the knockdown: walk or stand, at even
                        // odds.
                        actionDecision = randomInt(2) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 1 : (short) 2 : (short) 0;
                        break;
                }
                break;

            case 2:
            case 3:
                // The middle HP band uses the same distance tests; against an opponent in action 4
                // or 5 at middle range it can pick 11, another super attempt.
                switch (fighterStats[opponentOf(aiIdx)][2]) {
                    case 0:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor * 2) == 1 ? (short) (3 + randomInt(attackVariety))
                                    : randomInt(reactionFactor) == 1 ? (short) (6 + randomInt(attackVariety + 1))
                                    : randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 1 : (short) 2 : (short) 0;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1
                                    : randomInt(reactionFactor) == 1 ? (short) 6 : (short) 0;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? (short) 0 : fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1;
                        break;
                    case 1:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (4 + randomInt(attackVariety)) : (short) 0;
                            break;
                        }
                        if (fighterStats[aiIdx][6] == 0) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) 0 : fighterStats[opponentOf(aiIdx)][2] == 2 ? (short) 1 : (short) 2;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? (short) 0 : fighterStats[opponentOf(aiIdx)][2] == 2 ? (short) 2 : (short) 1;
                        break;
                    case 2:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (4 + randomInt(attackVariety)) : (short) 0;
                            break;
                        }
                        if (fighterStats[aiIdx][6] == 0) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) 0 : fighterStats[opponentOf(aiIdx)][2] == 2 ? (short) 2 : (short) 1;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? (short) 0 : fighterStats[opponentOf(aiIdx)][2] == 2 ? (short) 1 : (short) 2;
                        break;
                    case 3:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1
                                    ? randomInt(reactionFactor) == 1 ? (short) (6 + randomInt(attackVariety)) : fighterStats[aiIdx][6] == 0 ? (short) 1 : (short) 2
                                    : (short) 0;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 1 : (short) 2 : (short) 0;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 1 : (short) 2
                                : fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1;
                        break;
                    case 4:
                    case 5:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (6 + randomInt(attackVariety))
                                    : randomInt(reactionFactor) == 1 ? (short) 3 : fighterStats[aiIdx][6] == 0 ? (short) 1 : (short) 2;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) 6
                                    : randomInt(reactionFactor) == 1 ? (short) 9 : fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? (short) (6 + randomInt(attackVariety + 1))
                                : randomInt(4 * reactionFactor) == 1 ? (short) 11 : (short) 9;
                        break;
                    case 6:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (6 + randomInt(attackVariety * 2)) : fighterStats[aiIdx][6] == 0 ? (short) 3 : (short) 0;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) 9 : randomInt(reactionFactor) == 1 ? (short) 3 : (short) 0;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? (short) 3 : (short) 9;
                        break;
                    case 7:
                    case 8:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (6 + randomInt(attackVariety + 1)) : fighterStats[aiIdx][6] == 0 ? (short) 3 : (short) 9;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) 9 : randomInt(reactionFactor) == 1 ? (short) 3 : (short) 0;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? (short) 3 : (short) 9;
                        break;
                    case 9:
                        actionDecision = randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1 : (short) 6;
                        break;
                    case 10:
                    case 11:
                        actionDecision = randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 1 : (short) 2 : (short) 0;
                        break;
                }
                break;

            case 4:
            case 5:
                // The high HP band. Against a walking opponent at close range it picks 3 with a 1
                // in 2 * reactionFactor chance before trying attacks.
                switch (fighterStats[opponentOf(aiIdx)][2]) {
                    case 0:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor * 2) == 1 ? (short) (3 + randomInt(attackVariety))
                                    : randomInt(reactionFactor) == 1 ? (short) (5 + randomInt(attackVariety))
                                    : randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1 : (short) 0;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1 : (short) 0;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? (short) 0 : fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1;
                        break;
                    case 1:
                    case 2:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor * 2) == 1 ? (short) 3
                                    : randomInt(reactionFactor) == 1 ? (short) (4 + randomInt(attackVariety))
                                    : randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1 : (short) 0;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) 0 : fighterStats[opponentOf(aiIdx)][2] == 2 ? (short) 2 : (short) 1;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? (short) (randomInt(attackVariety) + 5) : (short) 0;
                        break;
                    case 3:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (6 + randomInt(attackVariety)) : (short) 0;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1
                                    : randomInt(reactionFactor) == 1 ? (short) 6 : (short) 0;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 1 : (short) 2
                                : fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1;
                        break;
                    case 4:
                    case 5:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor / 2) == 1 ? (short) (4 + randomInt(2 * attackVariety))
                                    : randomInt(reactionFactor) == 1 ? (short) (6 + randomInt(attackVariety)) : (short) 0;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) 0 : fighterStats[opponentOf(aiIdx)][6] == 0 ? (short) 2 : (short) 1;
                            break;
                        }
                        actionDecision = randomInt(reactionFactor) == 1 ? (short) 6 : fighterStats[opponentOf(aiIdx)][6] == 0 ? (short) 1 : (short) 2;
                        break;
                    case 6:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (7 + randomInt(attackVariety)) : randomInt(reactionFactor) == 1 ? (short) 3 : (short) 0;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (8 + randomInt(attackVariety)) : (short) 0;
                            break;
                        }
                        actionDecision = randomInt(2) == 1 ? (short) 3 : randomInt(2) == 1 ? (short) 6 : (short) 9;
                        break;
                    case 7:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (6 + randomInt(attackVariety + 1))
                                    : randomInt(reactionFactor) == 1 ? (short) 3 : (short) 9;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (8 + randomInt(attackVariety)) : (short) 0;
                            break;
                        }
                        actionDecision = randomInt(2) == 1 ? (short) 3 : randomInt(attackVariety) == 1 ? (short) 6 : (short) 9;
                        break;
                    case 8:
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (6 + randomInt(attackVariety + 1))
                                    : randomInt(reactionFactor) == 1 ? (short) 3 : (short) 9;
                            break;
                        }
                        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + 8 * attackRange) {
                            actionDecision = randomInt(reactionFactor) == 1 ? (short) (8 + randomInt(attackVariety)) : (short) 9;
                            break;
                        }
                        actionDecision = randomInt(2) == 1 ? (short) 3 : randomInt(attackVariety) == 1 ? (short) 6 : (short) 9;
                        break;
                    case 9:
                    case 10:
                    case 11:
                        actionDecision = randomInt(2) == 1 ? fighterStats[aiIdx][6] == 0 ? (short) 1 : (short) 2 : (short) 0;
                        break;
                }
                break;
        }

        // 被逼到屏幕边缘时出招或跳开
        if (fighterStats[aiIdx][11] > 0 && abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) <= fighterStats[opponentOf(aiIdx)][4] + fighterStats[aiIdx][4] + attackRange) {
            // When close and still alive, a fighter at the edge replaces its decision with an
            // attack or a jump. That is a fighter facing right within 10 pixels of the screen's
            // left edge, or a fighter facing left at world x 694 or more.
            switch (fighterStats[aiIdx][6]) {
                case 0:
                    if (fighterStats[aiIdx][0] + scrollX <= 10)
                        actionDecision = randomInt(3) == 1 ? (short) (6 + randomInt(2))
                                : randomInt(3) == 1 ? (short) 3 : (short) (4 + randomInt(2));
                    break;
                case facingLeftFlag:
                    if (fighterStats[aiIdx][0] >= 694)
                        actionDecision = randomInt(3) == 1 ? (short) (6 + randomInt(2))
                                : randomInt(3) == 1 ? (short) 3 : (short) (4 + randomInt(2));
                    break;
            }
        }

        // 距离过远 → 向对手移动
        if (abs(fighterStats[opponentOf(aiIdx)][0] - fighterStats[aiIdx][0]) >= screenWidth) {
            // A gap of a full screen width or more overrides everything with walking toward the
            // opponent. For a right-facing fighter that is decision 2, which moves right.
            actionDecision = fighterStats[aiIdx][6] == 0 ? (short) 2 : (short) 1;
        }

        // 对手正在超必杀时不行动
        if (fighterStats[opponentOf(aiIdx)][7] == 1)
            return;

        // 跳跃时随机选择方向
        if (actionDecision == 3) {
            // A jump gets a direction if it has none: 1 right, 2 left, or 3, which drawFighter's
            // switch treats as straight up.
            fighterStats[aiIdx][23] = fighterStats[aiIdx][23] == 0
                    ? 1 + randomInt(3)
                    : fighterStats[aiIdx][23];
        }

        // 只在站立状态下开始新动作
        if (fighterStats[aiIdx][2] == 0) {
            // New actions start only from standing, so an action in progress always plays out. The
            // super saves x in field 9 for the return, marks its first step as scored and spends
            // the full gauge. Without full power the decision becomes action 7.
            if (actionDecision >= 10) {
                if (fighterStats[aiIdx][12] == maxPower) {
                    // 气满 → 超必杀
                    fighterStats[aiIdx][7] = 1;
                    fighterStats[aiIdx][8] = 0;
                    fighterStats[aiIdx][9] = fighterStats[aiIdx][0];
                    fighterStats[aiIdx][19] = 1;
                    fighterStats[aiIdx][12] -= maxPower;
                } else {
                    fighterStats[aiIdx][2] = 7;
                }
            } else if (actionDecision == 8) {
                // The one-cell move spends 10 power; with less power it becomes action 6.
                if (fighterStats[aiIdx][12] >= 10) {
                    fighterStats[aiIdx][2] = 8;
                    fighterStats[aiIdx][12] -= 10;
                } else
                    fighterStats[aiIdx][2] = 6;
            } else if (actionDecision == 1) {
                // Walk decisions become actions 1 or 2. A right-facing fighter deciding 1, or a
                // left-facing one deciding 2, takes the other walk while the opponent's action is
                // 4 to 9.
                fighterStats[aiIdx][2] = fighterStats[aiIdx][6] == 0
                        ? fighterStats[opponentOf(aiIdx)][2] > 3 && fighterStats[opponentOf(aiIdx)][2] < 10 ? 2 : 1
                        : 1;
            } else if (actionDecision == 2) {
                fighterStats[aiIdx][2] = fighterStats[aiIdx][6] == facingLeftFlag
                        ? fighterStats[opponentOf(aiIdx)][2] > 3 && fighterStats[opponentOf(aiIdx)][2] < 10 ? 1 : 2
                        : 2;
            } else {
                fighterStats[aiIdx][2] = actionDecision;
                if (actionDecision > 3 && actionDecision < 10) {
                    // Actions 4 to 9 record their start time relative to the round, which
                    // resolveCollisions uses to decide who struck first. Everything else gets the
                    // 500000 value that always counts as later.
                    fighterStats[aiIdx][13] = (int) (now() - roundStartTime);
                    if (!soundOff && actionDecision > 3 && actionDecision < 9) {
                        soundPlayer.playAttackSound();
                    }
                } else
                    fighterStats[aiIdx][13] = 500000;
            }

            // The new action starts at frame 0, with effects on and damage not yet scored.
            fighterStats[aiIdx][3] = 0;
            fighterStats[aiIdx][22] = 1;
            fighterStats[aiIdx][19] = 0;
        }
    }

    /**
     * 碰撞判定: 比较双方身体与攻击判定框, 出招早的一方优先
     */
    protected void resolveCollisions() {
        // Bodies are screen-space rectangles: the left edge is scrollX + x when facing right or
        // scrollX + x - width when facing left, and the top is y - height. Field 14 picks one of
        // four body and hitbox pairings. The start times in field 13 decide who struck first, with
        // 500000 for a fighter not attacking. Action 9 blocks: a strike into it gets the block
        // effect and the blocker is pushed back 5 pixels.
        switch (fighterStats[playerIndex][14]) {
            case 0:
                switch (fighterStats[opponentIndex][14]) {
                    case 0:
                        // 身体 vs 身体
                        if (rectsOverlap(
                                (short) (scrollX + (fighterStats[playerIndex][6] == 0 ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])),
                                (short) (fighterStats[playerIndex][1] - fighterStats[playerIndex][5]), (short) fighterStats[playerIndex][4], (short) fighterStats[playerIndex][5],
                                (short) (scrollX + (fighterStats[opponentIndex][6] == 0 ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
                                (short) (fighterStats[opponentIndex][1] - fighterStats[opponentIndex][5]), (short) fighterStats[opponentIndex][4], (short) fighterStats[opponentIndex][5])) {
                            // Player struck first. With the player in 4 to 8 and the opponent
                            // below 9, a player action number at least the opponent's wins: the
                            // opponent goes to hit reaction 10, or 11 if airborne or the action is
                            // 6 or above, and the player keeps its action, marked as landed.
                            // Otherwise both take damage and both recoil.
                            if (fighterStats[playerIndex][13] < fighterStats[opponentIndex][13]) {
                                if (fighterStats[playerIndex][2] >= 4 && fighterStats[playerIndex][2] < 9) {
                                    if (fighterStats[opponentIndex][2] < 9) {
                                        if (fighterStats[playerIndex][2] >= fighterStats[opponentIndex][2]) {
                                            applyMoveCost(playerIndex);
                                            setFighterState(opponentIndex, fighterStats[playerIndex][2] < 6 ? fighterStats[opponentIndex][1] < groundY ? 11 : 10 : 11, 0, 0,
                                                    fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                            setFighterState(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                        } else {
                                            applyMoveCost(playerIndex);
                                            applyMoveCost(opponentIndex);
                                            setFighterState(opponentIndex, fighterStats[opponentIndex][1] < groundY ? 11 : 10, 0, 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                            setFighterState(playerIndex, fighterStats[playerIndex][1] < groundY ? 11 : 10, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                        }
                                    } else if (fighterStats[opponentIndex][2] == 9) {
                                        setFighterState(playerIndex, 0, 0, 0, 0, 2, 0);
                                        fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                                    }
                                } else if (fighterStats[playerIndex][2] == 9) {
                                    // The player's block meets the opponent: the opponent returns
                                    // to standing with the block effect, and the player is pushed
                                    // back 5 pixels.
                                    setFighterState(opponentIndex, 0, 0, 0, 0, 2, 0);
                                    fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                                } else if (fighterStats[playerIndex][2] >= 0 && fighterStats[playerIndex][2] < 4 && fighterStats[opponentIndex][2] >= 4 && fighterStats[opponentIndex][2] < 9) {
                                    if (fighterStats[opponentIndex][2] >= fighterStats[playerIndex][2]) {
                                        applyMoveCost(opponentIndex);
                                        setFighterState(playerIndex, fighterStats[opponentIndex][2] < 6 ? fighterStats[playerIndex][1] < groundY ? 11 : 10 : 11, 0, 0,
                                                fighterStats[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
                                        setFighterState(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                    } else {
                                        applyMoveCost(playerIndex);
                                        applyMoveCost(opponentIndex);
                                        setFighterState(opponentIndex, fighterStats[opponentIndex][1] < groundY ? 11 : 10, 0, 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                        setFighterState(playerIndex, fighterStats[playerIndex][1] < groundY ? 11 : 10, 0, 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    }
                                }
                            } else if (fighterStats[opponentIndex][13] < fighterStats[playerIndex][13]) {
                                // Mirror of the branch above, with the opponent striking first.
                                if (fighterStats[opponentIndex][2] >= 4 && fighterStats[opponentIndex][2] < 9) {
                                    if (fighterStats[playerIndex][2] < 9) {
                                        if (fighterStats[opponentIndex][2] >= fighterStats[playerIndex][2]) {
                                            applyMoveCost(opponentIndex);
                                            setFighterState(playerIndex, fighterStats[opponentIndex][2] < 6 ? fighterStats[playerIndex][1] < groundY ? 11 : 10 : 11, 0, 0,
                                                    fighterStats[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
                                            setFighterState(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                        } else {
                                            applyMoveCost(playerIndex);
                                            applyMoveCost(opponentIndex);
                                            setFighterState(opponentIndex, fighterStats[opponentIndex][1] < groundY ? 11 : 10, 0, 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                            setFighterState(playerIndex, fighterStats[playerIndex][1] < groundY ? 11 : 10, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                        }
                                    } else if (fighterStats[playerIndex][2] == 9) {
                                        setFighterState(opponentIndex, 0, 0, 0, 0, 2, 0);
                                        fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                                    }
                                } else if (fighterStats[opponentIndex][2] == 9) {
                                    setFighterState(playerIndex, 0, 0, 0, 0, 2, 0);
                                    fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                                } else if (fighterStats[opponentIndex][2] >= 0 && fighterStats[opponentIndex][2] < 4 && fighterStats[playerIndex][2] >= 4 && fighterStats[playerIndex][2] < 9) {
                                    applyMoveCost(playerIndex);
                                    setFighterState(opponentIndex, fighterStats[playerIndex][2] < 6 ? fighterStats[opponentIndex][1] < groundY ? 11 : 10 : 11, 0, 0,
                                            fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setFighterState(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                }
                            } else if (fighterStats[opponentIndex][13] == fighterStats[playerIndex][13]) {
                                // Equal start times, mainly two idle fighters at 500000. Two
                                // bodies not attacking push each other 5 pixels apart, and an
                                // attack against a body not attacking lands.
                                if (fighterStats[playerIndex][2] >= 4 && fighterStats[playerIndex][2] < 9) {
                                    if (fighterStats[opponentIndex][2] < 4) {
                                        applyMoveCost(playerIndex);
                                        setFighterState(opponentIndex, fighterStats[playerIndex][2] < 6 ? fighterStats[opponentIndex][1] < groundY ? 11 : 10 : 11, 0, 0,
                                                fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                        setFighterState(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    } else if (fighterStats[opponentIndex][2] >= 4 && fighterStats[opponentIndex][2] < 9) {
                                        applyMoveCost(playerIndex);
                                        applyMoveCost(opponentIndex);
                                        setFighterState(opponentIndex, fighterStats[opponentIndex][1] < groundY ? 11 : 10, 0, 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                        setFighterState(playerIndex, fighterStats[playerIndex][1] < groundY ? 11 : 10, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    }
                                } else if (fighterStats[playerIndex][2] < 4) {
                                    if (fighterStats[opponentIndex][2] < 4) {
                                        fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                                        fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                                    } else if (fighterStats[opponentIndex][2] >= 4 && fighterStats[opponentIndex][2] < 9) {
                                        applyMoveCost(opponentIndex);
                                        setFighterState(playerIndex, fighterStats[opponentIndex][2] < 6 ? fighterStats[playerIndex][1] < groundY ? 11 : 10 : 11, 0, 0,
                                                fighterStats[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
                                        setFighterState(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                    }
                                }
                            }
                        }
                        break;
                    // Only the opponent has a hitbox. If the box touches the player's body, an
                    // attacking or idle player is knocked into reaction 11 and the opponent's
                    // strike counts, while a blocking player only gets pushed back. If the box
                    // misses, the two bodies are compared instead.
                    case 1:
                        // 玩家身体 vs 对手判定框
                        if (rectsOverlap(
                                (short) (scrollX + (fighterStats[playerIndex][6] == 0 ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])),
                                (short) (fighterStats[playerIndex][1] - fighterStats[playerIndex][5]), (short) fighterStats[playerIndex][4], (short) fighterStats[playerIndex][5],
                                (short) fighterStats[opponentIndex][15], (short) fighterStats[opponentIndex][16], (short) fighterStats[opponentIndex][17],
                                (short) fighterStats[opponentIndex][18])) {
                            // Ties in start time go to the opponent's hitbox here.
                            if (fighterStats[playerIndex][13] <= fighterStats[opponentIndex][13]) {
                                if (fighterStats[playerIndex][2] > 3 && fighterStats[playerIndex][2] < 9) {
                                    applyMoveCost(opponentIndex);
                                    setFighterState(playerIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setFighterState(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                    break;
                                }
                                if (fighterStats[playerIndex][2] == 9) {
                                    setFighterState(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                                    break;
                                }
                                if (fighterStats[playerIndex][2] >= 0 && fighterStats[playerIndex][2] < 4) {
                                    applyMoveCost(opponentIndex);
                                    setFighterState(playerIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setFighterState(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                }
                                break;
                            }
                            if (fighterStats[playerIndex][13] > fighterStats[opponentIndex][13]) {
                                if (fighterStats[playerIndex][2] < 9) {
                                    applyMoveCost(opponentIndex);
                                    setFighterState(playerIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setFighterState(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                } else if (fighterStats[playerIndex][2] == 9) {
                                    setFighterState(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                                }
                            }
                            break;
                        }
                        // Box missed: bodies touching let an attacking player land a hit, or push
                        // both apart when the player is not attacking.
                        if (rectsOverlap(
                                (short) (scrollX + (fighterStats[playerIndex][6] == 0 ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])),
                                (short) (fighterStats[playerIndex][1] - fighterStats[playerIndex][5]), (short) fighterStats[playerIndex][4], (short) fighterStats[playerIndex][5],
                                (short) (scrollX + (fighterStats[opponentIndex][6] == 0 ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
                                (short) (fighterStats[opponentIndex][1] - fighterStats[opponentIndex][5]), (short) fighterStats[opponentIndex][4], (short) fighterStats[opponentIndex][5])) {
                            if (fighterStats[playerIndex][2] > 3 && fighterStats[playerIndex][2] < 9) {
                                applyMoveCost(playerIndex);
                                setFighterState(opponentIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                setFighterState(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                            } else if (fighterStats[playerIndex][2] != 9 && fighterStats[playerIndex][2] >= 0 && fighterStats[playerIndex][2] < 4) {
                                fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                                fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                            }
                        }
                        break;
                }
                break;
            // The player's hitbox against the opponent's body mirrors the case above, with ties
            // going to the player's hitbox.
            case 1:
                switch (fighterStats[opponentIndex][14]) {
                    case 0:
                        // 玩家判定框 vs 对手身体
                        if (rectsOverlap((short) fighterStats[playerIndex][15], (short) fighterStats[playerIndex][16], (short) fighterStats[playerIndex][17], (short) fighterStats[playerIndex][18],
                                (short) (scrollX + (fighterStats[opponentIndex][6] == 0 ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
                                (short) (fighterStats[opponentIndex][1] - fighterStats[opponentIndex][5]), (short) fighterStats[opponentIndex][4], (short) fighterStats[opponentIndex][5])) {
                            if (fighterStats[opponentIndex][13] <= fighterStats[playerIndex][13]) {
                                if (fighterStats[opponentIndex][2] < 9) {
                                    applyMoveCost(playerIndex);
                                    setFighterState(opponentIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setFighterState(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    break;
                                }
                                if (fighterStats[opponentIndex][2] == 9) {
                                    setFighterState(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                                }
                                break;
                            }
                            if (fighterStats[playerIndex][13] < fighterStats[opponentIndex][13]) {
                                if (fighterStats[opponentIndex][2] < 9) {
                                    applyMoveCost(playerIndex);
                                    setFighterState(opponentIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setFighterState(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                } else if (fighterStats[opponentIndex][2] == 9) {
                                    setFighterState(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                                }
                            }
                            break;
                        }
                        if (rectsOverlap(
                                (short) (scrollX + (fighterStats[playerIndex][6] == 0 ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])),
                                (short) (fighterStats[playerIndex][1] - fighterStats[playerIndex][5]), (short) fighterStats[playerIndex][4], (short) fighterStats[playerIndex][5],
                                (short) (scrollX + (fighterStats[opponentIndex][6] == 0 ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
                                (short) (fighterStats[opponentIndex][1] - fighterStats[opponentIndex][5]), (short) fighterStats[opponentIndex][4], (short) fighterStats[opponentIndex][5])) {
                            if (fighterStats[opponentIndex][2] > 3 && fighterStats[opponentIndex][2] < 9) {
                                applyMoveCost(opponentIndex);
                                setFighterState(playerIndex, 11, 0, 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
                                setFighterState(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                            } else if (fighterStats[opponentIndex][2] != 9 && fighterStats[opponentIndex][2] >= 0 && fighterStats[opponentIndex][2] < 4) {
                                fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                            }
                        }
                        break;
                    // Both have hitboxes. Boxes touching each other cancel both strikes: both are
                    // marked with the strike effect and pushed apart. Otherwise the first box
                    // found on the other's body wins, the player's checked first, and if only the
                    // bodies touch they just push apart.
                    case 1:
                        // 判定框 vs 判定框: 双方互相弹开
                        if (rectsOverlap((short) fighterStats[playerIndex][15], (short) fighterStats[playerIndex][16], (short) fighterStats[playerIndex][17], (short) fighterStats[playerIndex][18],
                                (short) fighterStats[opponentIndex][15], (short) fighterStats[opponentIndex][16], (short) fighterStats[opponentIndex][17],
                                (short) fighterStats[opponentIndex][18])) {
                            setFighterState(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, 0, 1, 0);
                            setFighterState(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, 0, 1, 0);
                            fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                            fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                            break;
                        }
                        if (rectsOverlap((short) fighterStats[playerIndex][15], (short) fighterStats[playerIndex][16], (short) fighterStats[playerIndex][17], (short) fighterStats[playerIndex][18],
                                (short) (scrollX + (fighterStats[opponentIndex][6] == 0 ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
                                (short) (fighterStats[opponentIndex][1] - fighterStats[opponentIndex][5]), (short) fighterStats[opponentIndex][4], (short) fighterStats[opponentIndex][5])) {
                            applyMoveCost(playerIndex);
                            setFighterState(opponentIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                            setFighterState(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                            break;
                        }
                        if (rectsOverlap(
                                (short) (scrollX + (fighterStats[playerIndex][6] == 0 ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])),
                                (short) (fighterStats[playerIndex][1] - fighterStats[playerIndex][5]), (short) fighterStats[playerIndex][4], (short) fighterStats[playerIndex][5],
                                (short) fighterStats[opponentIndex][15], (short) fighterStats[opponentIndex][16], (short) fighterStats[opponentIndex][17],
                                (short) fighterStats[opponentIndex][18])) {
                            applyMoveCost(opponentIndex);
                            setFighterState(playerIndex, 11, 0, 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
                            setFighterState(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                            break;
                        }
                        if (rectsOverlap(
                                (short) (scrollX + (fighterStats[playerIndex][6] == 0 ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])),
                                (short) (fighterStats[playerIndex][1] - fighterStats[playerIndex][5]), (short) fighterStats[playerIndex][4], (short) fighterStats[playerIndex][5],
                                (short) (scrollX + (fighterStats[opponentIndex][6] == 0 ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
                                (short) (fighterStats[opponentIndex][1] - fighterStats[opponentIndex][5]), (short) fighterStats[opponentIndex][4], (short) fighterStats[opponentIndex][5])) {
                            fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                            fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 设置角色动作状态, 并将双方各向后推开 3 像素
     */
    protected void setFighterState(short charIdx, int state, int frameIdx,
            int flag, int damageCounted, int kind, int showEffect) {
        // Every call also pushes both fighters back by 3 pixels, left when facing right and right
        // when facing left. A hit usually makes two calls, separating the fighters by 12 pixels in
        // all. Passing 0 as showEffect turns off the fighter's move effects, and a flag of 0
        // removes its hitbox.
        fighterStats[charIdx][2] = state;
        fighterStats[charIdx][3] = frameIdx;
        fighterStats[charIdx][14] = flag;
        fighterStats[charIdx][19] = damageCounted;
        fighterStats[charIdx][20] = kind;
        fighterStats[charIdx][22] = showEffect;
        fighterStats[charIdx][0] += (fighterStats[charIdx][6] == 0 ? -3 : 3);
        fighterStats[opponentOf(charIdx)][0] += (fighterStats[opponentOf(charIdx)][6] == 0 ? -3 : 3);
    }

    /**
     * 两矩形重叠判定
     */
    protected boolean rectsOverlap(short x1, short y1, short w1, short h1,
            short x2, short y2, short w2, short h2) {
        boolean collide = false;
        // Edges are inclusive, so rectangles that only touch count as overlapping: (0, 0, 10, 10)
        // and (10, 0, 5, 5) overlap because 0 + 10 >= 10.
        if ((x1 + w1 >= x2) && (x1 <= x2 + w2) &&
                (y1 + h1 >= y2) && (y1 <= y2 + h2)) {
            collide = true;
        }
        return collide;
    }

    /**
     * 启动游戏线程
     */
    protected void startThread() {
        // Each call creates and starts a fresh thread running this object's run method.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * 返回主菜单: 重置游戏状态, 释放资源
     */
    protected void resetToMenu() {
        // ready is false while the arrays are replaced, so keyPressed ignores input; it turns true
        // again at the end.
        ready = false;
        stopped = false;
        frameDelay = 80;
        groundY = 163;
        stage = 0;
        roundCount = 0;
        // Elements are set to null before each array is replaced, then new empty arrays are
        // allocated.
        for (short i = 0; i < stageImages.length; i++)
            stageImages[i] = null;
        stageImages = new Image[12];
        scrollX = -88;
        menuIndex = 0;
        menuDirection = 1;
        menuCount = 8;
        fading = false;
        loaded = false;
        // Returns to screen 2, the intro transition, which then opens the main menu. hudImages,
        // difficulty and soundOff are left as they are.
        currentScreen = 2;
        selectedMode = 1;
        subState = 0;
        lastKey = 0;
        keyPending = false;
        comboMatched = false;
        frameTime = 0;
        for (short i = 0; i < characterImages.length; i++)
            characterImages[i] = null;
        characterImages = new Image[characterCount][21];
        for (short i = 0; i < fighterStats.length; i++)
            fighterStats[i] = null;
        fighterStats = new int[characterCount][26];
        playerIndex = 0;
        opponentIndex = 5;
        for (short i = 0; i < animFrames.length; i++)
            animFrames[i] = null;
        animFrames = new byte[characterCount][][];
        for (short i = 0; i < animOffsets.length; i++)
            animOffsets[i] = null;
        animOffsets = new byte[characterCount][][][];
        elapsedTime = 0;
        frameCounter = 0;
        roundTimeLeft = 0;
        selectedMove = 0;
        // -1 marks that no opponent has been chosen for that stage yet.
        for (short i = 0; i < stageOpponents.length; i++)
            stageOpponents[i] = -1;
        roundStartTime = 0;
        pauseStartTime = 0;
        effectStep = 0;
        tempImage = null;
        for (short i = 0; i < digitImages.length; i++)
            digitImages[i] = null;
        digitImages = new Image[10];
        for (short i = 0; i < effectImages.length; i++)
            effectImages[i] = null;
        effectImages = new Image[8];
        for (short i = 0; i < portraits.length; i++)
            portraits[i] = null;
        portraits = new Image[characterCount];
        ready = true;
    }

    /**
     * 加载本关所需资源并开始第一回合
     */
    protected void loadAssets() {
        // Keys are ignored until the stage is fully rebuilt and the first round is set up.
        ready = false;
        for (short i = 0; i < stageImages.length; i++)
            stageImages[i] = null;
        for (short i = 0; i < characterImages.length; i++)
            characterImages[i] = null;
        for (short i = 0; i < fighterStats.length; i++)
            fighterStats[i] = null;
        for (short i = 0; i < animFrames.length; i++)
            animFrames[i] = null;
        for (short i = 0; i < animOffsets.length; i++)
            animOffsets[i] = null;
        for (short i = 0; i < portraits.length; i++)
            portraits[i] = null;
        for (short i = 0; i < digitImages.length; i++)
            digitImages[i] = null;
        for (short i = 0; i < effectImages.length; i++)
            effectImages[i] = null;
        tempImage = null;
        characterImages = new Image[characterCount][21];
        // Only the two fighters' sheets are loaded, with all of their frames.
        characterImages[opponentIndex] = loadImageSet(opponentIndex, (byte) 1);
        characterImages[playerIndex] = loadImageSet(playerIndex, (byte) 1);

        stageImages = new Image[12];
        // Scenery comes from resource 6, 7 or 8 by mod(stage, 3). The array returned replaces the
        // 12-slot one, so drawBattle loops over the scene's actual layer count.
        stageImages = loadImageSet(6 + mod(stage, 3), (byte) 1);

        portraits = new Image[characterCount];
        // Battle portraits come from resource 11, one small frame per character, replacing the
        // selection screen's portraits.
        portraits = loadImageSet(11, (byte) 1);

        digitImages = loadImageSet(12, (byte) 1);
        effectImages = loadImageSet(15, (byte) 1);

        animFrames = new byte[characterCount][][];
        animOffsets = new byte[characterCount][][][];
        // loadAnimations fills only the rows of the two fighters, into the arrays allocated just
        // above.
        loadAnimations();

        // A fresh stats array clears the win tallies and every other field, so each stage starts
        // at 0 wins.
        fighterStats = new int[characterCount][26];
        for (short i = 0; i < characterCount; i++)
            for (short j = 0; j < fighterStats[i].length; j++)
                fighterStats[i][j] = 0;

        // New, empty key history for the stage, with room for five entries before growing.
        keyHistory = new Vector(5);
        keyTimes = new Vector(5);

        roundCount = 0;
        frameCounter = 0;
        keyPending = false;
        // startRound increments roundCount to 1 and places the fighters. Keys are accepted again
        // after it returns.
        startRound();
        ready = true;
    }

    /**
     * 回合开始: 设置卷动、双方位置、朝向、HP, 判定是否过关
     */
    protected void startRound() {
        // Resets per-round state only. Win tallies in field 25 carry over, so a match goes to the
        // first to win two rounds.
        frameCounter = 0;
        subState = 0;
        roundTimeLeft = 0;
        roundCount++;

        // With scrollX -264, the player at world x 276 appears at screen x 12 facing right. The
        // opponent's x of 428 is its right edge when facing left, so its right edge appears at
        // 164.
        scrollX = -264;

        // 玩家初始设置
        fighterStats[playerIndex][0] = 276;
        fighterStats[playerIndex][1] = groundY;
        fighterStats[playerIndex][2] = 0;
        fighterStats[playerIndex][3] = 0;
        fighterStats[playerIndex][6] = 0; // 朝右
        fighterStats[playerIndex][11] = maxHealth; // HP
        fighterStats[playerIndex][24] = 0;

        // 对手初始设置
        fighterStats[opponentIndex][0] = 428;
        fighterStats[opponentIndex][1] = groundY;
        fighterStats[opponentIndex][2] = 0;
        fighterStats[opponentIndex][3] = 0;
        fighterStats[opponentIndex][6] = facingLeftFlag; // 朝左
        fighterStats[opponentIndex][11] = maxHealth; // HP
        fighterStats[opponentIndex][24] = 0;

        // Tallies are checked after the positions are reset. Two player wins advance the stage:
        // after the fifth stage the clear screen shows, otherwise a new opponent is picked and the
        // game fades to the stage name, where loadAssets runs. Two opponent wins return to the
        // menu.
        if (fighterStats[playerIndex][25] >= 2) {
            // 玩家赢两局 → 下一关
            stage++;
            if (stage >= stageCount) {
                currentScreen = 12;
                roundTimeLeft = 0;
            } else {
                chooseOpponent();
                currentScreen = 8;
                fading = true;
            }
        } else if (fighterStats[opponentIndex][25] >= 2) {
            // 对手赢两局 → 游戏结束
            resetToMenu();
        }
    }

    /**
     * 设置双方角色的动作帧序列和每帧偏移
     */
    protected void loadAnimations() {
        // 动作帧序列: [角色][动作][帧] = 图片索引
        final byte[][][] animFrameTable = {{{1, 0, 1}, {2}, {2}, {0, 10, 10, 10, 10, 10, 10, 10, 10}, {8, 8, 8}, {4, 4, 4},
                {5, 5, 6, 6, 6, 6, 6, 6}, {12, 12, 13, 13, 9, 9, 11},
                {5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6}, {7, 7, 7}, {3, 3, 3},
                {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15},
                {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15}},
                {{0, 1, 0}, {2}, {2}, {0, 5, 5, 5, 5, 5, 5, 5, 5}, {11, 11, 11}, {3, 3, 3}, {12, 5, 5, 5, 5, 4, 4},
                {8, 8, 8, 8, 13, 13, 13}, {5, 5, 5, 5, 6, 6, 6, 6, 6, 6}, {7, 7, 7}, {9, 9, 9},
                {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
                {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}},
                {{0, 2, 0}, {1}, {1}, {0, 10, 10, 10, 10, 10, 10, 10, 10}, {6, 6, 6}, {3, 3, 3},
                {4, 4, 4, 11, 11, 9, 9}, {12, 12, 12, 12, 15, 15, 15}, {12, 12, 13, 14, 13, 13, 14, 13, 13, 14},
                {8, 8, 8}, {5, 5, 5}, {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}, {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}},
                {{4, 0, 0}, {2}, {2}, {0, 11, 11, 11, 11, 11, 11, 11, 11}, {12, 12, 12}, {10, 10, 10},
                {1, 1, 8, 8, 8, 8, 8, 8, 8, 8}, {12, 12, 14, 14, 14, 13, 13, 13}, {0, 6, 7, 6, 7, 6, 7}, {3, 3, 3},
                {5, 5, 5}, {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9}, {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9}},
                {{0, 12, 0}, {1}, {1}, {0, 13, 13, 13, 13, 13, 13, 13, 13}, {3, 3, 3}, {10, 10, 10},
                {0, 0, 7, 7, 7, 7, 7, 7, 7, 7}, {11, 6, 10, 11, 6, 10, 11, 6, 10, 11, 6, 10},
                {5, 14, 4, 5, 14, 4, 5, 14, 4, 5, 14, 4}, {2, 2, 2}, {8, 8, 8}, {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9}},
                {{9, 9, 9}, {9}, {9}, {0, 3, 3, 3, 3, 3, 3, 3, 3}, {1, 1, 1}, {7, 7, 7}, {6, 6, 4, 4, 4, 4, 4},
                {8, 8, 8, 10, 10, 10, 10, 10}, {3, 3, 3, 3, 3, 3, 3, 3, 9, 9}, {6, 6, 6}, {11, 11, 11},
                {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}}};

        // 每帧偏移: [角色][动作][帧] = {dx, dy}
        final byte[][][][] offsetTable = {{{{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}},
                {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}},
                {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}},
                {{-6, 0}, {0, 0}, {6, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                {{0, -18}, {0, -8}, {0, -2}, {0, 2}, {0, 8}, {0, 18}, {0, 0}},
                {{-6, 0}, {0, 0}, {0, 0}, {0, 0}, {6, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
                {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-4, 0}, {2, 0}, {-2, 0}},
                {{-6, 0}, {3, 0}, {-3, 0}},
                {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0},
                {0, 0}, {0, 0}},
                {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0},
                {0, 0}, {0, 0}}},
                {{{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}},
                {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}},
                {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}},
                {{-3, 0}, {0, -3}, {0, -3}, {0, -2}, {0, 0}, {3, 3}, {0, 5}},
                {{16, 0}, {16, 0}, {16, 0}, {16, 0}, {0, 0}, {0, 0}, {0, 0}},
                {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {12, 0}, {8, 0}, {6, 0}, {4, 0}, {2, 0}},
                {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}},
                {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0},
                {0, 0}, {0, 0}},
                {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0},
                {0, 0}, {0, 0}}},
                {{{0, 0}, {0, 0}, {0, 0}}, {{-5, 0}}, {{5, 0}},
                {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}},
                {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}},
                {{3, 0}, {6, -6}, {3, -3}, {0, -2}, {-3, 0}, {-6, 6}, {-3, 5}},
                {{16, 0}, {16, 0}, {16, 0}, {16, 0}, {0, 0}, {0, 0}, {0, 0}},
                {{24, 0}, {16, 0}, {16, 0}, {12, 0}, {6, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}},
                {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0},
                {0, 0}, {0, 0}},
                {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0},
                {0, 0}, {0, 0}}},
                {{{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}},
                {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}},
                {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}},
                {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                {{16, 0}, {8, 0}, {8, 0}, {4, -8}, {4, -8}, {0, -4}, {4, 10}, {2, 10}},
                {{0, 0}, {18, -16}, {-14, 0}, {24, 0}, {-14, 0}, {24, 0}, {-4, 16}}, {{-6, 0}, {3, 0}, {-3, 0}},
                {{-6, 0}, {3, 0}, {-3, 0}},
                {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0},
                {0, 0}, {0, 0}},
                {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0},
                {0, 0}, {0, 0}}},
                {{{0, 0}, {0, 0}, {0, 0}}, {{-5, 0}}, {{5, 0}},
                {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}},
                {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}},
                {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                {{6, 0}, {6, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                {{6, -6}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 6}},
                {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}},
                {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0},
                {0, 0}, {0, 0}},
                {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0},
                {0, 0}, {0, 0}}},
                {{{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}},
                {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}},
                {{6, 0}, {-6, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}},
                {{-3, 0}, {0, -3}, {8, -3}, {8, -2}, {8, 0}, {8, 3}, {8, 5}},
                {{6, -4}, {6, 0}, {6, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {6, 4}},
                {{0, 0}, {4, -16}, {8, -12}, {12, -6}, {12, -6}, {12, 0}, {12, 6}, {8, 6}, {4, 12}, {2, 16}},
                {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}},
                {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0},
                {0, 0}, {0, 0}},
                {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0},
                {0, 0}, {0, 0}}}};

        // Only the two fighters' rows are set. Both tables have 13 actions per character, numbered
        // 0 to 12. Each offset row has at least one pair per frame of the matching frame row,
        // because drawFighter indexes both with field 3, and each frame value is a sprite index
        // into that character's sheet. The jump action's nine frames match gemStep's nine steps.
        animFrames[playerIndex] = animFrameTable[playerIndex];
        animFrames[opponentIndex] = animFrameTable[opponentIndex];
        animOffsets[playerIndex] = offsetTable[playerIndex];
        animOffsets[opponentIndex] = offsetTable[opponentIndex];
    }

    /**
     * 按键序列检测: 从长到短匹配招式按键组合, 站立时执行对应动作
     */
    protected void detectCombo() {
        // Player input is ignored while the opponent runs a super.
        if (fighterStats[opponentIndex][7] == 1)
            return;

        // 各角色的按键组合 (键码), 序号即动作ID
        short[][][] movePatterns = {
                {{keyDigit4}, {keyDigit5}, {keyDigit1}, {keyDigit3}, {keyDigit6}, {keyDigit9, keyDigit3},
                        {keyDigit9, keyDigit6}, {keyDigit9, keyDigit9, keyDigit3}, {keyDigit9, keyDigit9, keyDigit6}},
                {{keyDigit4}, {keyDigit5}, {keyDigit1}, {keyDigit3}, {keyDigit6}, {keyDigit9, keyDigit3},
                        {keyDigit9, keyDigit6}, {keyDigit9, keyDigit9, keyDigit3}, {keyDigit9, keyDigit9, keyDigit6}},
                {{keyDigit4}, {keyDigit5}, {keyDigit1}, {keyDigit3}, {keyDigit6}, {keyDigit9, keyDigit3},
                        {keyDigit9, keyDigit6}, {keyDigit9, keyDigit9, keyDigit3}, {keyDigit9, keyDigit9, keyDigit6}},
                {{keyDigit4}, {keyDigit5}, {keyDigit1}, {keyDigit3}, {keyDigit6}, {keyDigit9, keyDigit3},
                        {keyDigit9, keyDigit6}, {keyDigit9, keyDigit9, keyDigit3}, {keyDigit9, keyDigit9, keyDigit6}},
                {{keyDigit4}, {keyDigit5}, {keyDigit1}, {keyDigit3}, {keyDigit6}, {keyDigit9, keyDigit3},
                        {keyDigit9, keyDigit6}, {keyDigit9, keyDigit9, keyDigit3}, {keyDigit9, keyDigit9, keyDigit6}},
                {{keyDigit4}, {keyDigit5}, {keyDigit1}, {keyDigit3}, {keyDigit6}, {keyDigit9, keyDigit3},
                        {keyDigit9, keyDigit6}, {keyDigit9, keyDigit9, keyDigit3}, {keyDigit9, keyDigit9, keyDigit6}}
        };

        // Pattern k, for moveId k + 1, is 4, 5, 1, 3, 6, then 9-3, 9-6, 9-9-3 and 9-9-6, the same
        // for every character. Patterns are tried from moveId 9 down to 1, so a longer sequence
        // ending in 3 or 6 wins over the single key. With at most three keys in history, a
        // three-key pattern can only match at position 0.
        int matchDepth;
        for (short moveId = (short) movePatterns[playerIndex].length; moveId >= 1; moveId--) {
            for (short pos = 0; pos <= keyHistory.size() - movePatterns[playerIndex][moveId - 1].length; pos++) {
                // 逐键比较
                for (matchDepth = 0; matchDepth < movePatterns[playerIndex][moveId - 1].length; matchDepth++) {
                    // comboMatched ends true only when every key of the pattern matched at this
                    // position.
                    if (movePatterns[playerIndex][moveId - 1][matchDepth] != parseInt(
                            (String) keyHistory.elementAt(pos + matchDepth))) {
                        comboMatched = false;
                        break;
                    }
                    comboMatched = true;
                }
                // When a pattern does not match at the first position, the rest of the positions
                // for that move are skipped.
                if (!comboMatched)
                    break;

                // A match starts an action only from standing; the history is cleared either way.
                if (fighterStats[playerIndex][2] == 0) {
                    // moveId 9, the last pattern, starts the super when the gauge is full,
                    // dropping it to 0; otherwise it starts action 7. As in updateAI, field 9
                    // saves x for the return and field 19 marks the first step as scored.
                    if (moveId == movePatterns[playerIndex].length) {
                        if (fighterStats[playerIndex][12] == maxPower) {
                            // 气满 → 超必杀
                            fighterStats[playerIndex][7] = 1;
                            fighterStats[playerIndex][8] = 0;
                            fighterStats[playerIndex][9] = fighterStats[playerIndex][0];
                            fighterStats[playerIndex][19] = 1;
                            fighterStats[playerIndex][12] = 0;
                        } else {
                            fighterStats[playerIndex][2] = 7;
                        }
                    } else {
                        // moveId 8 spends one cell for action 8, or starts action 6 without enough
                        // power.
                        if (moveId == 8) {
                            if (fighterStats[playerIndex][12] >= 10) {
                                fighterStats[playerIndex][2] = 8;
                                fighterStats[playerIndex][12] -= 10;
                            } else {
                                fighterStats[playerIndex][2] = 6;
                            }
                        } else if (moveId == 1) {
                            // Key 4 (left) walks left, but becomes block 9 when facing right while
                            // the opponent's action is above 2. Key 5 likewise blocks when facing
                            // left. Backing away from an opponent that is doing anything but
                            // walking therefore blocks.
                            fighterStats[playerIndex][2] = fighterStats[playerIndex][6] == 0
                                    ? fighterStats[opponentIndex][2] > 2 ? 9 : 1
                                    : 1;
                        } else if (moveId == 2) {
                            fighterStats[playerIndex][2] = fighterStats[playerIndex][6] == facingLeftFlag
                                    ? fighterStats[opponentIndex][2] > 2 ? 9 : 2
                                    : 2;
                        } else if (fighterStats[opponentIndex][7] != 1) {
                            // For other moves the pattern number itself becomes the action ID,
                            // which only works because table entries are ordered by action ID.
                            fighterStats[playerIndex][2] = moveId;
                        }

                        // The test is on moveId, not on the action started. moveIds 4 to 8 get the
                        // round-relative start time; the rest get the 500000 value, including a
                        // block started by key 4 or 5.
                        if (moveId > 3 && moveId < 10) {
                            fighterStats[playerIndex][13] = (int) (now() - roundStartTime);
                        } else {
                            fighterStats[playerIndex][13] = 500000;
                        }
                        if (!soundOff && moveId > 3 && moveId < 9) {
                            soundPlayer.playAttackSound();
                        }
                    }

                    fighterStats[playerIndex][3] = 0;
                    fighterStats[playerIndex][22] = 1;
                    fighterStats[playerIndex][19] = 0;
                }

                // 清空按键历史
                keyHistory.removeAllElements();
                // Clearing both vectors after a match stops the same keys from matching again on
                // the next pass.
                keyTimes.removeAllElements();
            }
        }

        // 超过1秒的按键作废
        if (!comboMatched) {
            // Without a match, presses older than one second are dropped from both vectors, so a
            // sequence must be typed within about a second.
            for (short i = 0; i < keyTimes.size(); i++) {
                if (now() - parseLong((String) keyTimes.elementAt(i)) > 1000L) {
                    keyHistory.removeElementAt(i);
                    keyTimes.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Returns the other fighter's row; any index other than playerIndex maps to playerIndex.
     */
    protected short opponentOf(short charIdx) {
        return charIdx == playerIndex ? opponentIndex : playerIndex;
    }

    protected long now() {
        return System.currentTimeMillis();
    }

    protected int abs(int x) {
        return x < 0 ? -x : x;
    }

    /**
     * Remainder with the sign of a, as Java's % gives: mod(7, 3) = 1 and mod(-7, 3) = -7 - (-2 *
     * 3) = -1.
     */
    protected int mod(int a, int b) {
        return a - (a / b) * b;
    }

    /**
     * The key history holds strings, so codes and times are converted with these helpers on the
     * way in and parsed back on the way out.
     */
    protected String intToString(int v) {
        return Integer.toString(v);
    }

    protected String timeToString(long v) {
        return Long.toString(v);
    }

    protected int parseInt(String s) {
        return Integer.parseInt(s);
    }

    protected long parseLong(String s) {
        return Long.parseLong(s);
    }

    /**
     * Clearing the sign bit makes the value non-negative, so for a positive bound the result lies
     * in 0 to bound - 1. randomInt(1) is always 0.
     */
    protected int randomInt(int bound) {
        return (random.nextInt() & 0x7FFFFFFF) % bound;
    }

    /**
     * Returns null after logging if the image cannot be created.
     */
    protected Image loadImage(String p) {
        Image img = null;
        try {
            img = Image.createImage(p);
        } catch (Exception e) {
            System.out.println("The error code is 11.\n " + e.toString());
        }
        return img;
    }

    /**
     * Draws through the Graphics of the paint call currently running.
     */
    protected void drawImage(Image img, int x, int y, int anchor) {
        graphics.drawImage(img, x, y, anchor);
    }

    protected void drawImageFlipped(Image img, int x, int y, int anchor,
            int flip) {
        // Only 0 and facingLeftFlag draw; any other flip value draws nothing.
        switch (flip) {
            default:
                break;
            case 0:
                graphics.drawImage(img, x, y, anchor);
                break;
            case facingLeftFlag:
                // TRANS_MIRROR mirrors the image horizontally, so with a right anchor a left-facing
                // sprite lines up with its x coordinate as its right edge.
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                        Sprite.TRANS_MIRROR, x, y, anchor);
                break;
        }
    }

    /**
     * 从打包资源中加载图片组 (每个字节减 5 还原)
     *
     * @param resId     资源编号
     * @param allFrames 0 时只加载第一张
     */
    protected Image[] loadImageSet(int resId, byte allFrames) {
        // 各资源文件的字节数
        final int fileSizes[] = { 7529, 7799, 7761, 6691, 7968, 5966, 1502, 2273, 2359, 4232, 440, 1517, 2072, 902,
                204, 1873, 1751 };
        // 资源中每张图片的字节数
        final int frameSizes[][] = {
                { 417, 419, 409, 391, 463, 395, 381, 372, 467, 425, 405, 462, 415, 386, 333, 364, 532, 295, 198 },
                { 437, 441, 436, 459, 463, 502, 463, 465, 433, 443, 423, 460, 414, 469, 240, 219, 211, 266, 358, 197 },
                { 485, 473, 474, 433, 422, 406, 436, 398, 428, 429, 416, 408, 420, 444, 416, 470, 229, 253, 321 },
                { 396, 453, 407, 405, 426, 383, 446, 430, 458, 376, 433, 432, 396, 446, 492, 312 },
                { 520, 498, 518, 594, 475, 466, 506, 534, 511, 490, 562, 572, 517, 504, 434, 267 },
                { 480, 508, 482, 493, 488, 457, 454, 496, 450, 468, 472, 494, 224 }, { 297, 205, 201, 405, 145, 249 },
                { 260, 439, 365, 195, 196, 210, 237, 371 }, { 200, 286, 215, 191, 236, 439, 198, 339, 255 }, { 4232 },
                { 440 }, { 247, 270, 269, 225, 264, 242 }, { 208, 204, 211, 209, 208, 209, 208, 207, 202, 206 },
                { 902 }, { 204 }, { 207, 189, 188, 194, 181, 191, 202, 521 }, { 367, 399, 275, 525, 185 }
        };

        // With allFrames 0 the result is a one-element array holding the first image. Otherwise it
        // has one slot per entry of the resource's frameSizes row.
        int count = allFrames == 0 ? 1 : frameSizes[resId].length;
        Image[] images = new Image[count];
        int srcPos = 0;
        // The whole resource, fileSizes[resId] bytes, is read into one buffer. Both tables are
        // indexed by resource number, 0 to 16, and a row's frame sizes add up to the file size;
        // resource 12, for example, has ten frames totaling 2072 bytes.
        byte[] buf = new byte[fileSizes[resId]];
        try {
            InputStream pis = getClass().getResourceAsStream("/" + resId + ".png");
            // Bytes are read one at a time, exactly fileSizes[resId] of them.
            for (int k = 0; k < fileSizes[resId]; k++)
                buf[k] = (byte) (pis.read() - 5);
            // Frames sit back to back, so frame j starts at the sum of the earlier frame sizes. In
            // resource 12, frame 2 starts at 208 + 204 = 412.
            for (int j = 0; j < count; j++) {
                images[j] = Image.createImage(buf, srcPos, frameSizes[resId][j]);
                srcPos += frameSizes[resId][j];
            }
            pis.close();
            buf = null;
            System.gc();
            Thread.yield();
            return images;
        } catch (Exception x) {
            System.out.println("createImage1:" + resId + ".png");
            x.printStackTrace();
        }
        return images;
    }

    /**
     * 从打包资源中加载第一张图片
     */
    protected Image loadSingleImage(int resId) {
        // Uses a copy of loadImageSet's tables, so the two must change together. It still reads
        // the whole file but builds only frame 0.
        Image img = null;
        // 各资源文件的字节数
        final int fileSizes[] = { 7529, 7799, 7761, 6691, 7968, 5966, 1502, 2273, 2359, 4232, 440, 1517, 2072, 902,
                204, 1873, 1751 };
        // 资源中每张图片的字节数
        final int frameSizes[][] = {
                { 417, 419, 409, 391, 463, 395, 381, 372, 467, 425, 405, 462, 415, 386, 333, 364, 532, 295, 198 },
                { 437, 441, 436, 459, 463, 502, 463, 465, 433, 443, 423, 460, 414, 469, 240, 219, 211, 266, 358, 197 },
                { 485, 473, 474, 433, 422, 406, 436, 398, 428, 429, 416, 408, 420, 444, 416, 470, 229, 253, 321 },
                { 396, 453, 407, 405, 426, 383, 446, 430, 458, 376, 433, 432, 396, 446, 492, 312 },
                { 520, 498, 518, 594, 475, 466, 506, 534, 511, 490, 562, 572, 517, 504, 434, 267 },
                { 480, 508, 482, 493, 488, 457, 454, 496, 450, 468, 472, 494, 224 }, { 297, 205, 201, 405, 145, 249 },
                { 260, 439, 365, 195, 196, 210, 237, 371 }, { 200, 286, 215, 191, 236, 439, 198, 339, 255 }, { 4232 },
                { 440 }, { 247, 270, 269, 225, 264, 242 }, { 208, 204, 211, 209, 208, 209, 208, 207, 202, 206 },
                { 902 }, { 204 }, { 207, 189, 188, 194, 181, 191, 202, 521 }, { 367, 399, 275, 525, 185 }
        };

        int srcPos = 0;
        byte[] buf = new byte[fileSizes[resId]];
        try {
            InputStream pis = getClass().getResourceAsStream("/" + resId + ".png");
            for (int k = 0; k < fileSizes[resId]; k++)
                buf[k] = (byte) (pis.read() - 5);
            img = Image.createImage(buf, srcPos, frameSizes[resId][0]);
            pis.close();
            buf = null;
            System.gc();
            Thread.yield();
            return img;
        } catch (Exception ex) {
            System.out.println("createImage2:" + resId + ".png");
            ex.printStackTrace();
        }
        return img;
    }
}
