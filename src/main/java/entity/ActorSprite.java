/*
 * Links actor sprites into one follow chain kept in a static vector. Each newly linked actor
 * becomes the follower of the last one linked and starts on that actor's spot. When followTarget
 * moves a follower, it first pulls the rest of the chain one step behind, so the whole line trails
 * along the same path. loadImages finds the sprite and image files for the actor's person name in
 * a record set and hands the loaded data to the inherited loadSprite.
 */
package entity;

import KGame.Canvas;
import KGame.GameData;
import KGame.Record;

import sprite.BattleState;

import java.util.Vector;

public final class ActorSprite extends BattleState {

    private ActorSprite leader;
    private String spriteFile;
    private String imageFile;
    private String personName;
    private static Vector actorChain = new Vector();

    /**
     * The first actor linked gets no leader. follower is a field inherited from BattleState.
     */
    public static void linkActor(ActorSprite follower) {
        int count = actorChain.size();
        if (count > 0) {
            ActorSprite previous = (ActorSprite) actorChain.elementAt(count - 1);
            previous.follower = follower;
            follower.leader = previous;
            follower.setPosition(previous.getX(), previous.getY());
        }
        actorChain.addElement(follower);
    }

    /**
     * Returns the shared vector itself, so changes made through it alter the chain.
     */
    public static Vector getActors() {
        return actorChain;
    }

    /**
     * Moves the follower onto the target, after pulling the rest of the chain
     * onto the follower's current spot.
     */
    public final void followTarget(int targetX, int targetY) {
        if (follower != null) {
            int followerX = follower.getX();
            int followerY = follower.getY();
            follower.followTarget(followerX, followerY);

            // Facing follows where the target lies relative to the follower, with the horizontal
            // difference checked first. A target on the follower's own spot keeps the old
            // direction.
            if (targetX < follower.getX()) {
                follower.setDirection(5);
            } else if (targetX > follower.getX()) {
                follower.setDirection(7);
            } else if (targetY < follower.getY()) {
                follower.setDirection(6);
            } else if (targetY > follower.getY()) {
                follower.setDirection(4);
            }

            follower.resetFrame();
            follower.moveTo(targetX, targetY);
            // The anchor comes from this actor's leader, so at the head of the chain the
            // follower's anchor is left unchanged.
            if (leader != null) {
                follower.setAnchor(leader.getAnchorX(), leader.getAnchorY());
            }
        }
    }

    /**
     * Columns 2 and 3 of the row found for personName give the sprite and image files. With no
     * record set, the fixed defaults are used, and any exception leaves the files as they were.
     */
    public final void loadImages(String configFile, byte[] data) {
        byte[][] resources;
        try {
            Record recordSet = Record.open(configFile);
            if (recordSet != null) {
                String[] row = recordSet.find(personName);
                // a non-numeric row id aborts here and keeps the previous files
                Integer.parseInt(row[0]);
                spriteFile = row[2];
                imageFile = row[3];
                recordSet.close();
            } else {
                spriteFile = "/1632A.sprite";
                imageFile = "/oldWoman.png";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String[] files = new String[2];
        files[0] = imageFile;
        files[1] = spriteFile;

        // files lists the image first, so resources[0] holds the image data and resources[1] the
        // sprite data. If loadAll returns null, both entries stay null.
        resources = new byte[2][];
        byte[][] loaded = GameData.loadAll(files);
        if (loaded != null) {
            resources = loaded;
        }

        loadSprite(spriteFile, imageFile, resources[1], resources[0]);
        setLoaded(true);
    }

    public final String getPersonName() {
        return personName;
    }

    public final void setPersonName(String value) {
        personName = value;
    }

    public final void drawAt(Canvas canvas, int x, int y) {
        super.drawAt(canvas, x, y);
    }
}
