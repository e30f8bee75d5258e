package common;

/** Told when a login has finished. */
public interface LoginFinishListener {
	void onLoginFinished();
}
