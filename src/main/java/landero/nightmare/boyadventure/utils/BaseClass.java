/*
 * Gives each subclass protected references to Main's batch, assets, communicator and preferences,
 * copied once in the constructor, so a later reassignment of those Main fields is not seen here.
 */
package landero.nightmare.boyadventure.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import landero.nightmare.boyadventure.Main;
import landero.nightmare.boyadventure.interfaces.Communicator;

public class BaseClass {

	protected SpriteBatch b;
	protected Assets a;
	protected Communicator com;
	protected Preferences prefs;
	protected Main m;

	protected BaseClass(Main main) {
		this.m = main;
		b = main.b;
		a = main.a;
		com = main.communicator;
		prefs = main.prefs;
	}
}
