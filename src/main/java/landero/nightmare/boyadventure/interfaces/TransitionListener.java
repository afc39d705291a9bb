/*
 * Single callback that receives an integer id when a transition finishes.
 */
package landero.nightmare.boyadventure.interfaces;

public interface TransitionListener {
	public void transitionDone(int id);
}
