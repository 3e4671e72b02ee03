/*
 * Drives the Rtcc SDK under Robolectric. Each test initialises it and registers this object on its
 * bus so received events land in one shared list; teardown disconnects, waits for IDLE, then
 * unregisters. The tests check status sequences, data channel sends and acks, meeting point
 * hosting and joining, and the views that draw frames or push screenshare output. They also cover
 * reconnection after link drops through Jni, and the argument checks in DataChannelModule. Every
 * wait polls: idle the main looper, test a condition, fail after ten seconds.
 */
package net.midanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.midanex.sdk.event.Event;
import net.midanex.sdk.event.datachannel.DataChannelAckEvent;
import net.midanex.sdk.event.datachannel.DataChannelOutOfBandEvent;
import net.midanex.sdk.internal.view.ScreenshareProducerView;
import net.midanex.sdk.internal.view.VideoConsumerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the consumer-view check
 * reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RtccTest {

    /**
     * A copy-on-write list lets the helpers iterate and stream over it while events may still be
     * added.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Rtcc rtcc;

    /**
     * Takes Object, so whatever the bus hands this method is recorded; the helpers filter by type
     * afterwards.
     */
    @Event
    public void on(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // init runs before instance() in every test.
        Rtcc.init(RuntimeEnvironment.getApplication());
        rtcc = Rtcc.instance();
        rtcc.bus().register(this);
    }

    @After
    public void tearDown() {
        // Called whether or not the test already disconnected or ever connected; teardown only
        // finishes once the status reads IDLE.
        rtcc.disconnect();
        await(() -> rtcc.status() == Rtcc.Status.IDLE);
        // Unregistered last, so events raised by the disconnect still reach the list.
        rtcc.bus().unregister(this);
    }

    /**
     * Each pass drains the main looper on this thread and then tests the condition. A condition
     * that holds at the deadline still passes, and after 10000 ms assertTrue fails with "timed
     * out".
     */
    private static void await(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Yields rather than sleeps, letting other threads run between polls.
            Thread.yield();
        }
    }

    /**
     * Waits until an event of the type has arrived, then returns the earliest recorded one, cast
     * to that type.
     */
    private <T> T await(Class<T> type) {
        await(() -> events.stream().anyMatch(type::isInstance));
        return type.cast(events.stream().filter(type::isInstance).findFirst().get());
    }

    /**
     * Keeps Status and Error values in arrival order; the sequence assertions compare this list
     * exactly.
     */
    private List<Object> statusEvents() {
        final List<Object> list = new ArrayList<>();
        for (Object event : events) {
            if (event instanceof Rtcc.Status || event instanceof Rtcc.Error) {
                list.add(event);
            }
        }
        return list;
    }

    /**
     * Connects an external user given by uid and domain, and returns only after the status reads
     * CONNECTED.
     */
    private User connectAlice() {
        final User user = rtcc.connect(new User.External.Builder().uid("alice", "example.net").appid("claims"));
        await(() -> rtcc.status() == Rtcc.Status.CONNECTED);
        return user;
    }

    @Test
    public void connectSendAMessageAndDisconnect() {
        final User user = connectAlice();
        assertEquals(User.Status.REGISTERED, user.status());
        assertEquals("alice", user.displayName());

        // A short String with id 7 to one uid is accepted. The ack then carries the same id and
        // uid, and an out-of-band event carries the payload bytes.
        assertTrue(rtcc.dataChannel().send("photo 3 uploaded", 7, "bob"));
        final DataChannelAckEvent ack = await(DataChannelAckEvent.class);
        assertEquals(7, ack.id);
        assertEquals("bob", ack.uid);
        assertEquals("photo 3 uploaded", new String(await(DataChannelOutOfBandEvent.class).payload));

        rtcc.disconnect();
        await(() -> events.contains(Rtcc.Status.IDLE));
        // A disconnect from this side goes DISCONNECTING, then Error.DISCONNECTED, then IDLE; any
        // extra or reordered entry fails the equality.
        assertEquals(Arrays.asList(Rtcc.Status.CONNECTING, Rtcc.Status.CONNECTED, Rtcc.Status.DISCONNECTING, Rtcc.Error.DISCONNECTED, Rtcc.Status.IDLE), statusEvents());
        // The user object is still readable after the disconnect and reports UNBOUND instead of
        // REGISTERED.
        assertEquals(User.Status.UNBOUND, user.status());
    }

    @Test
    public void aMeetingPointIsJoinedAndItsCallShownAndShared() {
        connectAlice();
        // Each step is awaited because the status moves from CREATED to HOSTED later, not on
        // return from the call.
        final MeetingPoint host = rtcc.meetingPoint().create(MeetingPoint.Config.adhoc("Claim 42", "Garage"));
        await(() -> host.status() == MeetingPoint.Status.CREATED);
        host.host();
        await(() -> host.status() == MeetingPoint.Status.HOSTED);

        // The guest side is fetched by the host's id on the same connected client.
        final MeetingPoint guest = rtcc.meetingPoint().get(host.id());
        guest.join();
        guest.list();
        // Waits for a control event whose action is ATTENDEE and whose data uid is alice.
        await(() -> events.stream().anyMatch(e -> e instanceof MeetingPointModule.ControlEvent
                && ((MeetingPointModule.ControlEvent) e).action.equals("ATTENDEE") && ((MeetingPointModule.ControlEvent) e).data.uid.equals("alice")));

        guest.call();
        // The call must exist and have at least one participant, because the consumer view is
        // bound to participants().get(0).
        await(() -> rtcc.call().get() != null && !rtcc.call().get().conferenceModule.participants().isEmpty());
        final Call call = rtcc.call().get();
        assertEquals(Call.Status.ACTIVE, call.status());

        // a received frame is drawn by the consumer view
        final FrameCache cache = new FrameCache(2);
        // The last two arguments give the bitmap size, 64 by 48, matching the view's layout so
        // that (32, 24) is its centre.
        final Frame frame = cache.acquire(4096, 64, 48);
        frame.bitmap.eraseColor(Color.RED);
        final VideoConsumerView consumer = new VideoConsumerView(RuntimeEnvironment.getApplication());
        // layout sets the bounds directly, since the view has no parent to measure it.
        consumer.layout(0, 0, 64, 48);
        consumer.onBind(call, call.conferenceModule.participants().get(0));
        // The frame is handed over only after the view is bound and started.
        consumer.onStart();
        consumer.onFrame(frame);
        final Bitmap screen = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        consumer.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(32, 24));

        // the cache reuses the frame and its bitmap, and replaces the bitmap on a size change
        final Bitmap bitmap = frame.bitmap;
        // Same size gives back the same frame and bitmap. A size of 32 by 24 keeps the frame but
        // swaps the bitmap and recycles the old one, so that bitmap must not be drawn again.
        assertSame(frame, cache.acquire(4096, 64, 48));
        assertSame(bitmap, frame.bitmap);
        assertSame(frame, cache.acquire(4096, 32, 24));
        assertNotSame(bitmap, frame.bitmap);
        assertTrue(bitmap.isRecycled());

        // the producer view's drawing is pushed to the call
        final ScreenshareProducerView producer = new ScreenshareProducerView(RuntimeEnvironment.getApplication());
        producer.layout(0, 0, 80, 60);
        // The counter is read before binding, so the wait below needs at least one push made after
        // the producer starts.
        final int pushed = Jni.screensharePushes();
        producer.onBind(call, call);
        producer.onStart();
        await(() -> Jni.screensharePushes() > pushed);
        producer.onStop();

        // ENDED is asserted without waiting, so end() must set it before returning.
        call.end();
        assertEquals(Call.Status.ENDED, call.status());
    }

    @Test
    public void aTokenOrAPinUserConnectsToo() {
        // Tries two other credential kinds, an internal token and a six-digit pin with a domain.
        // Each must reach CONNECTED with a REGISTERED user, and is taken back to IDLE before the
        // next is tried.
        for (User.Builder<?, ?> builder : Arrays.<User.Builder<?, ?>>asList(
                new User.Internal.Builder().token("t0k3n").appid("claims"), new User.SixDigits.Builder().pin("123456", "example.net").appid("claims"))) {
            final User user = rtcc.connect(builder);
            await(() -> rtcc.status() == Rtcc.Status.CONNECTED);
            assertEquals(User.Status.REGISTERED, user.status());
            rtcc.disconnect();
            await(() -> rtcc.status() == Rtcc.Status.IDLE);
        }
    }

    @Test
    public void badCredentialsEndTheConnection() {
        // "12ab" is not six digits: the status never reaches CONNECTED, and BAD_CREDENTIALS comes
        // between DISCONNECTING and IDLE.
        rtcc.connect(new User.SixDigits.Builder().pin("12ab", "example.net").appid("claims"));
        await(() -> events.contains(Rtcc.Status.IDLE));
        assertEquals(Arrays.asList(Rtcc.Status.CONNECTING, Rtcc.Status.DISCONNECTING, Rtcc.Error.BAD_CREDENTIALS, Rtcc.Status.IDLE), statusEvents());
    }

    @Test
    public void aLostConnectionIsRetriedUntilTheLimit() {
        connectAlice();
        // The first drop is followed by linkUp, so the session recovers with NETWORK_LOST and then
        // CONNECTED again.
        Jni.linkDown(101);
        Jni.linkUp();
        // Four status events mean the reconnect has been reported; only then is the link dropped a
        // second time.
        await(() -> statusEvents().size() == 4);
        // With no linkUp after this drop, the session ends with NETWORK_ERROR before IDLE.
        Jni.linkDown(102);
        await(() -> events.contains(Rtcc.Status.IDLE));
        assertEquals(Arrays.asList(Rtcc.Status.CONNECTING, Rtcc.Status.CONNECTED, Rtcc.Status.NETWORK_LOST, Rtcc.Status.CONNECTED,
                Rtcc.Status.NETWORK_LOST, Rtcc.Status.DISCONNECTING, Rtcc.Error.NETWORK_ERROR, Rtcc.Status.IDLE), statusEvents());
    }

    @Test
    public void messagesAreCheckedBeforeTheyAreSent() {
        final DataChannelModule dataChannel = rtcc.dataChannel();
        // Exactly MAX_SIZE_DATA_CHANNEL bytes gives false rather than an exception, in a test that
        // never connects; one byte more throws.
        assertFalse(dataChannel.send(new byte[DataChannelModule.MAX_SIZE_DATA_CHANNEL], 1, "bob"));
        assertThrows(IllegalArgumentException.class, () -> dataChannel.send(new byte[DataChannelModule.MAX_SIZE_DATA_CHANNEL + 1], 1, "bob"));
        assertEquals("[payload] type must be String or byte[]",
                assertThrows(IllegalArgumentException.class, () -> dataChannel.send(42, 1, "bob")).getMessage());
        // A single uid with a space throws, and so does a list starting with an empty uid. A list
        // of "bob smith" then "carol" gives false instead.
        assertThrows(IllegalArgumentException.class, () -> dataChannel.send("hi", 1, "bob smith"));
        assertThrows(IllegalArgumentException.class, () -> dataChannel.send("hi", 1, "", "bob smith"));
        assertFalse(dataChannel.send("hi", 1, "bob smith", "carol"));
    }
}
