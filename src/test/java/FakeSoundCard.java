/*
 * Supplies one mixer to Java Sound: it reports every line supported and hands out a new Clip for
 * each getLine. The mixer and clips are dynamic proxies; a clip remembers the frame length of the
 * stream it was opened with and appends it to the shared started list when started, so tests can
 * tell which sounds played. Any other method answers through none with a false, zero or null
 * result.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the sound card, which these machines lack: Java Sound finds it through
 * META-INF/services, and each clip it gives notes the frames it was opened with once started.
 */
public class FakeSoundCard extends MixerProvider {
    /**
     * Vector's synchronized methods let game threads add entries while a test reads them.
     */
    static final List<Long> started = new Vector<>();
    private static final Mixer.Info INFO = new Mixer.Info("test sound card", "tests", "notes started clips", "1") { };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) proxy(Mixer.class, (self, method, args) ->
                method.getName().equals("getMixerInfo") ? INFO
                : method.getName().equals("isLineSupported") ? Boolean.TRUE
                : method.getName().equals("getLine") ? clip()
                : none(self, method.getName(), method.getReturnType(), args));
    }

    private static Clip clip() {
        // A one-element array holds the count because a lambda cannot assign a captured local;
        // each clip has its own.
        long[] frames = new long[1];
        return (Clip) proxy(Clip.class, (self, method, args) -> {
            // Only an open given an AudioInputStream records frames; other opens leave the count
            // at zero.
            if (method.getName().equals("open") && args[0] instanceof AudioInputStream) {
                frames[0] = ((AudioInputStream) args[0]).getFrameLength();
            } else if (method.getName().equals("start")) {
                started.add(frames[0]);
            }
            return none(self, method.getName(), method.getReturnType(), args);
        });
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(FakeSoundCard.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Object none(Object self, String name, Class<?> type, Object[] args) {
        if (name.equals("equals")) {
            // equals compares identity, so a proxy equals only itself.
            return self == args[0];
        }
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        // A proxy method with a primitive return needs a boxed value of that exact type; returning
        // null there throws NullPointerException.
        if (type == int.class || type == long.class || type == float.class) {
            return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : (Object) 0f;
        }
        return name.equals("toString") ? "test clip" : null;
    }
}
