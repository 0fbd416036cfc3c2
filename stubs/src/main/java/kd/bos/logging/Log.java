// Stand-in for the kd.bos host platform: a log that writes to standard output.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.out.println("[log] " + name + ": " + message);
    }
}
