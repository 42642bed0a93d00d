package Main;

/** The command dispatcher, GameCanvas.navigator: turns the id of a soft key, button, menu entry or dialog answer into its action. */
public class Action
{
    private final GameCanvas canvas;

    public Action(GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    public final void perform(int code)
    {
        perform(new Command2(code));
    }

    public final void perform(Command2 command)
    {
        int code = command.getCode();
        if (code >= 1000 && GameCanvas.game != null)
            GameCanvas.game.handleEvent(command);
    }
}
