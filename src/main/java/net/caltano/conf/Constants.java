package net.caltano.conf;

/**
 * Names shared with the game server.
 */
public class Constants {
    /** The list type of the work (jobs) list, for UserRequest.requestList. */
    public static final String WORK_LIST = "work";
}
