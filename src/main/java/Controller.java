/**
 * Declares what a controller offers: a readiness check, payment, a name, a state change with
 * optional flash, and a login-state refresh.
 */
public interface Controller {
	public boolean isReady();
	public void pay();
	public String getName();
	public void setState(int state, boolean doShowFlash);
	public void updateLoginState();
}
