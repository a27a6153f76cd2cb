package app.game;

import KGame.Input;
import KGame.Keys;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import testsupport.Game;

public class ScratchShotTest {
    StoryGame game;

    void shot(String name) throws Exception {
        Image img = Image.createImage(240, 320);
        game.paint(img.getGraphics());
        int[] px = new int[240 * 320];
        img.getRGB(px, 0, 240, 0, 0, 240, 320);
        BufferedImage out = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, 240, 320, px, 0, 240);
        ImageIO.write(out, "png", new File("/tmp/sms/" + name + ".png"));
    }

    @Test
    public void shots() throws Exception {
        game = Game.start();
        StoryGame.clearScriptState(null);
        StoryGame.mapScene.runEvent(7);
        Keys.frame(game);
        Keys.press(game, -5);
        Keys.frames(game, 2);
        Keys.press(game, -5);
        Keys.frames(game, 2);
        Keys.press(game, -6);
        for (int i = 0; i < 8; ++i) {
            shot("s" + i);
            System.out.println("## s" + i + " " + Input.state + " " + StoryGame.shopScreen.state);
            Keys.frame(game);
        }
        // level 20 offer
        Keys.press(game, -7);
        ((battle.Actor) StoryGame.heroes.elementAt(0)).setMp(20);
        StoryGame.checkLevelEvents();
        Keys.frame(game);
        shot("lv20");
        // soul and revive
        StoryGame.createFightScene();
        StoryGame.setupFightScene();
        ShopScreen.purchaseKind = 6;
        StoryGame.shopScreen.state = 1;
        StoryGame.shopScreen.navigate("main", false);
        Input.setState(9);
        Keys.frame(game);
        shot("revive");
        Keys.press(game, -7);
        for (int i = 0; i < 4; ++i) { Keys.frame(game); }
        shot("defeat");
    }
}
