package Main;

import java.util.Hashtable;

/** A command: its id and the params it carries to the dispatcher (GameCanvas.navigator). */
public class Command2
{
    private int code;
    private Hashtable params;

    /**
     * Params stay null here, so a handler reading getParams must allow for a command that carries
     * none.
     */
    public Command2(int code)
    {
        this(code, null);
    }

    public Command2(int code, Hashtable params)
    {
        this.code = code;
        this.params = params;
    }

    public final int getCode()
    {
        return code;
    }

    public final Hashtable getParams()
    {
        return params;
    }

    public final void setParams(Hashtable params)
    {
        this.params = params;
    }
}
