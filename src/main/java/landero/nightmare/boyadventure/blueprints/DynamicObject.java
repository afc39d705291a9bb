/*
 * Base for objects in a level: copies the game's assets, batch and debug renderer at construction
 * so subclasses draw with shared resources, and starts active, a flag subclasses clear when the
 * object should leave play.
 */
package landero.nightmare.boyadventure.blueprints;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import landero.nightmare.boyadventure.screens.Game;
import landero.nightmare.boyadventure.utils.Assets;

public abstract class DynamicObject {
  protected Game g;
  protected Assets a;
  protected SpriteBatch b;
  protected ShapeRenderer debug;
  public int drawOrder;
  public boolean active;

  public DynamicObject(Game game) {
    this.g = game;
    this.a = game.a;
    this.b = game.b;
    this.debug = game.debug;
    active = true;
  }
  
  public abstract void update(float delta);
  public abstract void draw();
  public abstract void drawDebug();
    
}
