/*
 * Runs one SDK method end to end as a Robolectric test driven from the command line. System
 * properties configure a FlowRunner, and the params file becomes the call's JSON. Afterwards it
 * prints the user transcript, then each reply with long strings cut down, then the events the
 * server received, and finally stops the server.
 */
package example;

import android.graphics.BitmapFactory;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: plays the APICloud host around the SDK and prints every reply.
 * mvn -q test -Dtest=HostExample -Dmethod=startOcr -Dparams=src/example/params/startOcr.json
 * [-Dimage=src/example/card.png] [-Dname=李四] [-DidNo=...] [-Dback=ZQCardInfoActivity] [-Dlicence=true] [-Dexpire=true]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        FlowRunner runner = new FlowRunner(FlowRunner.card(), FlowRunner.scores());
        // The image is scaled to 640x480 NV21, the same size as the runner's default frame.
        runner.frame = FlowRunner.nv21(BitmapFactory.decodeFile(System.getProperty("image", "src/example/card.png")), 640, 480);
        runner.name = System.getProperty("name");
        runner.idNo = System.getProperty("idNo");
        runner.backOn = System.getProperty("back");
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; a
        // missing property means false.
        runner.openLicence = Boolean.getBoolean("licence");
        runner.server.expireOrders = Boolean.getBoolean("expire");
        String params = System.getProperty("params");
        // Without -Dparams the call gets an empty object; a given file is read as UTF-8.
        JSONObject json = new JSONObject(params == null ? "{}" : new String(Files.readAllBytes(Paths.get(params)), StandardCharsets.UTF_8));
        // getVersion runs when no method is given.
        UZModuleContext context = runner.call(System.getProperty("method", "getVersion"), json);
        for (String seen : runner.seen) {
            System.out.println("user: " + seen);
        }
        for (JSONObject reply : context.replies) {
            // shorten edits the reply in place; its return value matters only for nested values.
            shorten(reply);
            System.out.println("reply: " + reply.toString(2));
        }
        for (JSONObject event : runner.server.events) {
            System.out.println("server received event: " + event);
        }
        runner.server.stop();
    }

    /** Cuts the Base64 images down for reading. */
    private static Object shorten(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, shorten(object.get(key)));
            }
        } else if (value instanceof String && ((String) value).length() > 80) {
            return ((String) value).substring(0, 40) + "... (" + ((String) value).length() + " chars)";
        }
        return value;
    }
}
