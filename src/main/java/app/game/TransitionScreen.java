/*
 * Runs a screen transition in two kinds of mode. Modes 0 and 1 animate black bars that close over
 * the picture or pull back from it. Modes 2 to 4 draw a progress bar while spreading fight setup,
 * save loading or save writing over successive frames. The caller sizes the screen with setSize
 * and picks the mode with setMode or init, then calls update and paint once per frame. update
 * advances offset or step, and at set values runs one task per tick. When an animation ends, the
 * listener set through setListener gets onScreenEvent.
 */
package app.game;

import battle.Actor;
import battle.BattleController;
import battle.Painter;
import battle.SkillBattleController;

import java.io.IOException;
import java.util.Vector;

public final class TransitionScreen {
    private int                  id;
    private KGame.ScreenListener    listener;
    /**
     * Static, so every instance shares it: 0 draws bars from the left and right edges, 1 from the
     * top and bottom, 2 from all four.
     */
    public static int orientation;      //转场画面方向
    public static String saveKey;       //读写数据时的文件标识key
    public static String      dataName;  //读写数据时的文件名
    private int                  state;
    private int                  speed;
    /**
     * Bar size scaled by 1000 so small speeds still move it; update divides by 1000 in mode 0 and
     * by 800 in mode 1 to get pixels.
     */
    private int                 offset;
    private int               barWidth;
    private int width, height;
    private KGame.Image  fillImage; //进度条贴图，按进度裁剪绘制
    private KGame.Image frameImage; //进度条外框贴图
    private int originX, originY;      //转场画面坐标
    private int                   step; //加载进度，即进度条的绘制宽度
    private StoryGame game;

    static {
        saveKey  = "0";
        dataName = "0";
    }

    public final void setSize(int width, int height) {
        this.width  = width;
        this.height = height;
    }

    public final void setSpeed(int speed) {
        // Each update moves offset by 15000: 15 pixels of bar per tick in mode 0, and about 18.75
        // pixels in mode 1 because of the /800 scale.
        this.speed = 15000;
    }

    public final void setType(int id) {
        this.id = id;
    }

    public final void setListener(KGame.ScreenListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before a loading mode is painted or updated, since paint and the completion check
     * in update read fillImage. The bar is placed at x 26 and the given y.
     */
    public final void init(int orientation, int y, int state) {
        this.state   = state;
        originX      = 26;
        originY      = y;
        fillImage    = Painter.progressImage;
        frameImage   = Painter.progressFrameImage;
    }

    //构造函数，接收游戏实例对象
    public TransitionScreen(StoryGame game) {
        this.game = game;
    }

    /**
     * Mode 1 starts with the bars at half the screen. For example width 240 gives offset 120000,
     * which update reads as 120000/800 = 150 px. setSize must come first, or the bars start at
     * zero.
     */
    public final void setMode(int mode) {
        state = mode;
        if (state == 0) {
            offset = 0;
        } else if (state == 1) {
            if (orientation == 0) {
                offset = (width * 1000) / 2;
            } else if (orientation == 1) {
                offset = (height * 1000) / 2;
            } else if (orientation == 2) {
                offset = (height * 1000) / 2;
            }
        }
    }

    public final void paint(KGame.Canvas canvas) {
        canvas.resetClip();
        canvas.setColor(KGame.Canvas.FILL_COLOR);
        if (state < 2) {
            if (orientation == 0) {
                // Each side gets a solid bar bw pixels wide, then a 7 px stripe after a 5 px gap
                // and a 3 px stripe after another 3 px gap, mirrored on the far edge. For bw 50
                // the left stripes cover 55–62 and 65–68.
                int bw = barWidth;
                canvas.fillRect(0, 0, bw, height);
                canvas.fillRect(bw + 5, 0, 7, height);
                canvas.fillRect(bw + 15, 0, 3, height);
                canvas.fillRect(width - bw - 12, 0, 7, height);
                canvas.fillRect(width - bw - 18, 0, 3, height);
                canvas.fillRect(width - bw, 0, bw, height);
            } else if (orientation == 1) {
                int bw = barWidth;
                canvas.fillRect(0, 0, width, bw);
                canvas.fillRect(0, bw + 5, width, 7);
                canvas.fillRect(0, bw + 15, width, 3);
                canvas.fillRect(0, height - bw - 12, width, 7);
                canvas.fillRect(0, height - bw - 18, width, 3);
                canvas.fillRect(0, height - bw, width, bw);
            } else if(orientation == 2) {
                // Both sizes come straight from offset, with /800 across and /1000 down, so the
                // side bars grow 1.25 times faster than the top and bottom ones.
                int barW = offset / 800;
                int barH = offset / 1000;
                canvas.fillRect(0, 0, barW, height);
                canvas.fillRect(barW + 5, 0, 7, height);
                canvas.fillRect(barW + 15, 0, 3, height);
                canvas.fillRect(width - barW - 12, 0, 7, height);
                canvas.fillRect(width - barW - 18, 0, 3, height);
                canvas.fillRect(width - barW, 0, barW, height);
                canvas.fillRect(0, 0, width, barH);
                canvas.fillRect(0, barH + 5, width, 7);
                canvas.fillRect(0, barH + 15, width, 3);
                canvas.fillRect(0, height - barH - 12, width, 7);
                canvas.fillRect(0, height - barH - 18, width, 3);
                canvas.fillRect(0, height - barH, width, barH);
            }
        } else {
            // Clipping the fill to step pixels makes the bar grow as step grows. The clip is reset
            // before the frame so the frame is drawn whole.
            canvas.fillRect(0, 0, StoryGame.screenWidth, StoryGame.screenHeight);
            canvas.setClip(originX + 16, originY + 6, step, fillImage.getHeight());
            canvas.drawImage(fillImage, originX + 16, originY + 6, 20);
            canvas.resetClip();
            canvas.drawImage(frameImage, originX, originY, 20);
            if (Painter.loadingSprite != null) {
                Painter.loadingSprite.nextFrame();
                // Keeps the loading sprite at the leading edge of the fill.
                Painter.loadingSprite.draw(canvas, originX + 10 + step, originY + 17);
            }
        }
    }

    public final void update() {
        //黑条逐渐合拢直至黑屏
        if (state == 0) {
            offset += speed;
            // With width 240 in orientation 0 this fires once barWidth passes 122, after 9 updates
            // (offset 135000). It fires again on each later update until the mode changes.
            barWidth = offset / 1000;
            if (orientation == 0) {
                if (barWidth > width / 2 + 2) {
                    listener.onScreenEvent(id, state, 0, 0);
                }
            } else if (orientation == 1) {
                if (barWidth > height / 2 + 2) {
                    listener.onScreenEvent(id, state, 0, 0);
                }
            } else if (orientation == 2) {
                if (barWidth > height / 2 + 2) {
                    listener.onScreenEvent(id, state, 0, 0);
                }
            }
        }//黑条逐渐收起，重新显示画面
        else if(state == 1){
            offset -= speed;
            // Starting from 150 px, offset reaches 0 after 8 ticks. Tick 9 gives -15000/800 = -18,
            // which is below -2, so the listener fires.
            barWidth = offset / 800;
            if (barWidth < -2) {
                listener.onScreenEvent(id, state, 0, 0);
            }
        }//进入战斗时的加载动画，按进度分步加载
        else if (state == 2) {
            // step only takes multiples of 7, so only those values can match. Each task runs on
            // its own tick and returns early, which skips the completion check and keeps one load
            // per frame. The fight scene is created at 14, before the setup at 21 and the later
            // loads.
            step += 7;
            if(step == 14){
                StoryGame.createFightScene();
                StoryGame.fightScene.init();
                return;
            }else if(step == 21){
                StoryGame.setupFightScene();
                return;
            }else if(step == 28){
                StoryGame.loadEffectImage(game.fightBackground);
                return;
            }else if(step == 35){
                // Type 1 spawns a random group within the count and id ranges, type 2 spawns the
                // listed boss ids, and any other type spawns nothing.
                switch(game.fightType){
                    case 1 :
                        StoryGame.spawnRandomEnemies("/enemy.db", game.fightMinCount, game.fightMaxCount, game.fightMinId, game.fightMaxId);
                        break;
                    case 2 :
                        StoryGame.spawnEnemies("/enemy.db", game.bossFirstId, game.bossSecondId, game.bossThirdId, game.bossCount);
                        break;
                    default : break;
                }
                return;
            }else if(step == 42){
                BattleController.cursorImage = SpriteData.load("/picture/arrow.sprite", "/picture/arrow.png");
                BattleController.moveImage   = SpriteData.load("/picture/attack0.sprite", "/picture/attack0.png");
                BattleController.idleImage   = SpriteData.load("/picture/treason.sprite", "/picture/treason.png");
                BattleController.guardImage  = SpriteData.load("/diedEnemy.sprite", "/diedEnemy.png");
                return;
            }else if(step == 49){
                SkillBattleController.renderer = SpriteData.load("/picture/skill.sprite", "/picture/skill.png");
                return;
            }else if(step == 105){
                switch(game.fightType){
                    case 1 :
                        StoryGame.playMusic("/music/npcFight.mid");
                        break;
                    case 2 :
                        StoryGame.playMusic("/music/bossFight.mid");
                        break;
                    default : break;
                }
                return;
            }
            // Reports mode 0 instead of the current state, and resets step so the next loading run
            // starts from an empty bar.
            if (step > fillImage.getWidth()){
                step = 0;
                listener.onScreenEvent(id, 0, 0, 0);
            }
        }// 读档时的加载动画，按 saveKey 读取存档
        else if (state == 3) {
            step += 7;
            // Loads run in this order, all keyed by saveKey: map, events, party and settings,
            // skills, props, then equips.
            if(step == 21){
                StoryGame.setCurrentScript(null);
                StoryGame.mapScene.loadMap(saveKey);
                return;
            }else if(step == 42){
                StoryGame.mapScene.loadEvents(saveKey);
                return;
            }else if(step == 56){
                StoryGame.resetGameData();
                KGame.RecordStore store = new KGame.RecordStore();

                // The record name is "actorRms" plus saveKey. A failed open is only logged, and
                // the later loading steps still run.
                if (!store.open("actorRms" + saveKey, 1))
                    KGame.Log.print("读取失败");
                else {
                    try {
                        // Values are read as count, each actor, gold, picture y, ammo max, sound,
                        // then music, so the writer must use the same order. heroes is replaced
                        // only after every actor is read; a count of 0 gives an empty party.
                        int i, len = store.readInt();

                        Vector party = new Vector();//创建角色信息对象容器

                        //依次读取并填装角色信息
                        for (i = 0; i < len; i++) {
                            Actor actor = new Actor();
                            GameData.readActor(store, actor, true);
                            party.addElement(actor);
                        }

                        StoryGame.heroes = party;
                        Actor.setTotalGold(store.readInt());
                        Actor.setPictureY(store.readInt());
                        Actor.setAmmoMax(store.readInt());

                        Actor.setSoundOn(store.readBoolean());
                        Actor.setMusicOn(store.readBoolean());
                        //关闭读写
                        store.close();

                    }catch (IOException ex) {
                        // The record is closed on a failed read as well.
                        try {store.close();} catch (IOException e) {}
                        // The store is closed before leaving, so a failed read doesn't leave it
                        // open. The bar keeps advancing on later ticks either way.
                        return;
                    }
                }
                return;
            }else if(step == 70){
                GameData.loadSkills(saveKey);
                return;
            }else if(step == 105){
                // Step 140 is reached only if fillImage is at least 133 px wide.
                StoryGame.gameData.loadProps(saveKey);
                return;
            }else if(step == 140){
                StoryGame.gameData.loadEquips(saveKey);
                return;
            }
            if (step > fillImage.getWidth()){
                step = 0;
                listener.onScreenEvent(id, 0, 0, 0);
            }
        }// 存档时的加载动画，按 dataName 处理存档数据
        else if(state == 4) {
            // Writes use dataName. bindGameData runs at 49, before the party, skills, props and
            // equips are synced through gameData.
            step +=7;
            // This step closes the menu without returning, so the completion check also runs on
            // this tick.
            if (step == 14) GameMenu.close();
            if (step == 28) {
                StoryGame.mapScene.syncMap(dataName);
                return;
            } else if (step == 42) {
                StoryGame.mapScene.syncEvents(dataName);
                return;
            } else if (step == 49) {
                StoryGame.bindGameData();
                return;
            } else if (step == 56) {
                StoryGame.gameData.syncHeroes(dataName);
                return;
            } else if (step == 70) {
                StoryGame.gameData.syncSkills(dataName);
                return;
            } else if (step == 77) {
                StoryGame.gameData.syncProps(dataName);
                return;
            } else if (step == 84) {
                // Step 84 is reached only if fillImage is at least 77 px wide.
                StoryGame.gameData.syncEquips(dataName);
                return;
            }
            if (step > fillImage.getWidth()) {
                step = 0;
                listener.onScreenEvent(id, 0, 0, 0);
            }
        }
    }

}
