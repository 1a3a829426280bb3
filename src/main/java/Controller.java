public interface Controller {
	public boolean isReady();
	public void reset();
	public String getName();
	public void setState(int state, boolean doShowFlash);
	public void start3();
}
