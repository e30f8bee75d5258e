package common;

/** An activity that carries out the app-call procedures that the login library does not know. */
public interface ActionHandler {
	void handleAction(String proc);
}
