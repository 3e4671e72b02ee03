/*
 * Provides the SDK's single process-wide entry point. init builds one instance, which loads the
 * native library, creates the feature modules and keeps the native log level in step with the
 * NATIVE logger. connect and disconnect drive a Status state machine that runs from IDLE through
 * CONNECTING, CONNECTED or NETWORK_LOST and DISCONNECTING back to IDLE, and updateStatus posts
 * each change on the EventBus. Native code calls back through the synchronized jni_* methods.
 * These feed connection events into that state machine and pass call, media, meeting point, data
 * channel, presence and ACD events to the matching module. Teardown runs on its own thread and
 * ends in IDLE after posting the disconnection Error, and jni_getHap fetches a configuration
 * document over HTTP for the native side.
 */
package net.midanex.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.midanex.sdk.event.EventBus;
import net.midanex.sdk.internal.Checks;
import net.midanex.sdk.internal.NativeCodes;
import net.midanex.sdk.internal.screenshare.ArrayFilter;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.Permission;
import net.midanex.sdk.util.Utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public final class Rtcc {

  /**
   * Placeholder that generateHapFromUserInput replaces with the endpoint index, so index 3 puts
   * "3" into the host part of HAP_DEFAULT.
   */
  private static final String HAP_PATTERN = "{#}";
  private static final String HAP_DEFAULT = "https://hap" + HAP_PATTERN + ".voice-cloud.example/v3/rtcc/mobile/";

  /**
   * Checked with a post-increment and ">" in the RETRY handler. A counter starting at 0 lets RETRY
   * events 1 through 101 pass, and the 102nd consecutive one tears down with NETWORK_ERROR.
   */
  private static final int MAX_CONNECTION_RETRY_COUNT = 100;
  static {
    Log.i("Rtcc", String.format("Version:%s, Code:%d, Date:%s, Git:#%s, Mucl:%d, Type:%s", "2.1.0", 2010000, "2019-06-28 14:59:37 UTC", "11307ef", 1257, "release"));
  }

  /**
   * Volatile so that the double-checked locking in init publishes a fully constructed object to
   * threads that read it without the lock, such as instance() called from native callbacks.
   */
  private static volatile Rtcc instance = null;

  /**
   * Initializes the {@link Rtcc} API.
   * Must be called before any other {@link Rtcc} method.
   *
   * @param context  Android context instance.
   * @see #instance()
   */
  public static void init(final Context context) {
    Objects.requireNonNull(context, "[context] parameter must not be null");

    // Only the first successful call creates the instance, and later calls with another context
    // are ignored. If the constructor throws (permissions, library load), nothing is assigned, so
    // a later init tries again.
    if (Rtcc.instance == null) {
      synchronized (Rtcc.class) {
        if (Rtcc.instance == null) {
          Rtcc.instance = new Rtcc(context, Native.JNI, new EventBus(Looper.getMainLooper()));
        }
      }
    }
  }

  /**
   * Returns the {@link Rtcc} previously created through {@link #init(Context)}.
   *
   * @return  {@link Rtcc} instance.
   * @see #init(Context)
   */
  public static Rtcc instance() {
    // Throws an Error rather than an exception. jni_getHap and detectIpAddress also go through
    // here, so they fail the same way before init.
    if (Rtcc.instance == null) {
      throw new AssertionError("Rtcc.init(Context) must be called before!");
    }
    return Rtcc.instance;
  }

  /**
   * Checked by the constructor before the native library is loaded.
   */
  public static final Permission[] REQUIRED_PERMISSIONS = {Permission.INTERNET};

  /**
   * The version code of the Rtcc SDK.
   */
  public static int VERSION_CODE = 2010000;
  /**
   * The version name of the Rtcc SDK.
   */
  public static String VERSION_NAME = "2.1.0";


  private static final Logger log = Logger.get(Logger.Internal.ENGINE);

  /**
   * Matches a {@code <local addr="203.0.113.4"/>} entry in the HAP response to extract the local IP address.
   */
  private static final Pattern PATTERN_IP = Pattern.compile("<local[^>]*addr=\"(.+?)\"[^>]*/>");

  /**
   * Written only through updateStatus, from caller threads and from native callbacks. It is
   * volatile because status() and the Checks helpers read it without holding the monitor.
   */
  volatile Status status = Status.IDLE;
  private final Bundle extras = new Bundle();

  /**
   * Reset to false by connect, and changed by goToBackground/goToForeground only while CONNECTED.
   */
  boolean isInBackground = false;
  /**
   * Counts consecutive RETRY events, and is reset by connect and by each CONNECTED event.
   */
  private int connectionRetryCount;

  final Context context;
  private final Native nativeInterface;
  final EventBus bus;

  User user;
  private final RosterModule rosterModule;
  private final PresenceModule presenceModule;
  private final DataChannelModule dataChannelModule;
  private final MeetingPointModule meetingPointModule;
  private final StatsModule statsModule;
  private final UtilsModule utilsModule;
  private final AcdModule acdModule;
  private final CallModule callModule;

  /**
   * Set by disconnect(Error) and teardown(Error), then read and cleared by teardownInternal. When
   * it is null at that point, DISCONNECTED is posted instead.
   */
  private Error pendingDisconnectionReason;

  /**
   * A link failure is converted by ArrayFilter.wrapLinkError and rethrown, so the constructor and
   * init fail. The warm-up runs on AsyncTask's executor and does not delay the constructor.
   */
  private void loadLibrary() {
    try {
      log.i("Loading Rtcc native library [libRtcc.so] for process pid=%d", android.os.Process.myPid());
      System.loadLibrary("Rtcc");
      AsyncTask.execute(new Runnable() {
        @Override public void run() {
          ArrayFilter.warmUp(context);
        }
      });
    } catch (final UnsatisfiedLinkError error) {
      throw ArrayFilter.wrapLinkError(context, error);
    }
  }

  Rtcc(final Context context, final Native nativeInterface, final EventBus bus) throws RuntimeException {
    // The application context is kept rather than the argument, so the singleton does not hold on
    // to an Activity.
    this.context = context.getApplicationContext();
    this.nativeInterface = nativeInterface;
    this.bus = bus;

    // Uses the caller's context. Order matters: permission check, then native library, then
    // modules, then the logger level call, which needs the library loaded.
    Checks.checkPermissions(log, context, "Rtcc", REQUIRED_PERMISSIONS);

    loadLibrary();

    this.rosterModule = new RosterModule(
        this,
        RosterModule.Native.JNI);
    this.presenceModule = new PresenceModule(
        this,
        PresenceModule.Native.JNI);
    this.dataChannelModule = new DataChannelModule(
        this,
        DataChannelModule.Native.JNI);
    this.meetingPointModule = new MeetingPointModule(
        this,
        MeetingPointModule.Native.JNI);
    this.statsModule = new StatsModule(
        this,
        StatsModule.Native.JNI);
    // The only module built without a reference back to this instance.
    this.utilsModule = new UtilsModule(
        UtilsModule.Native.JNI);
    this.acdModule = new AcdModule(
        this,
        AcdModule.Native.JNI);
    this.callModule = new CallModule(
        this,
        CallModule.Native.JNI);

    // Pushes every later level change of the NATIVE logger into the native library. The call below
    // sends the level already in effect when the instance is built.
    Logger.get(Logger.Internal.NATIVE).addListener(new Logger.Listener() {
      @Override public void onLoggerLevelChanged(
          final Logger logger,
          final int level
      ) {
        Rtcc.this.nativeInterface.setLoggerLevel(level);
      }
    });
    nativeInterface.setLoggerLevel(Logger.get(Logger.Internal.NATIVE).getLevel());
  }

  /**
   * Get the current connection {@link Status status}.
   *
   * @return The connection {@link Status status}.
   * @see #connect(net.midanex.sdk.User.Builder)
   * @see #disconnect()
   * @see Status
   */
  public Status status() {
    return status;
  }

  /**
   * Does nothing when the status is unchanged, so no duplicate event is posted. The field is
   * assigned before the post, so subscribers calling status() see the new value. Entering
   * NETWORK_LOST also clears the ACD module.
   */
  private void updateStatus(final Status status) {
    if (
        this.status != status
        ) {
      this.status = status;
      switch (
          this.status
          ) {
        case NETWORK_LOST:
          acdModule.clear();
          break;
      }
      bus.post(status);
    }
  }

  public EventBus bus() {
    return bus;
  }

  /**
   * Connects a user.
   *
   * @param builder The {@link User User's} {@link net.midanex.sdk.User.Builder Builder}.
   * @return The {@link User} instance.
   * @see #disconnect()
   * @see #user()
   */
  public <U extends User> U connect(final User.Builder<U, ?> builder) {
    if (log.d()) log.d("connect(%s)", builder);

    Objects.requireNonNull(builder, "[builder] must not be null");

    // Only IDLE is accepted. A connect issued while a teardown is still finishing, which is still
    // DISCONNECTING, throws here.
    if (!
        Checks.checkStatus(log, this, Status.IDLE)
        ) {
      throw new IllegalStateException("Cannot connect a user if not " + Status.IDLE.name());
    }

    // The user is built before any state changes, so a failing builder leaves the status at IDLE.
    final User user = User.with(builder);

    updateStatus(Status.CONNECTING);
    this.user = user;
    // The retry counter and the background flag restart for every new connection.
    connectionRetryCount = 0;
    isInBackground = false;
    // Hands the singleton to native code to start the connection. The native side later asks for
    // credentials with AUTH_REQUEST and reports progress through jni_eventCB.
    this.nativeInterface.connect(
        Rtcc.instance,
        2,
        1,
        0
    );
    // Startup details and the package/hap pair go to native code right after the connect request,
    // as strings taken from the platform, the device and the app.
    this.nativeInterface.setStartupDetails(
        String.valueOf(Utils.api()),
        ArrayFilter.deviceId(),
        Utils.version(this.context)
    );
    this.nativeInterface.setOssData(
        Utils.packageName(this.context),
        this.user.hap()
    );

    // The unchecked cast relies on User.with returning the type the builder is parameterised with.
    return (U) user;
  }

  /*
   * Authenticates the current user with the native library, depending on its kind.
   */
  private void authenticate() {
    final int id = ArrayFilter.identifier(context);
    final int type = ArrayFilter.type(context);
    final String appId = user.appid();
    if (user instanceof User.Internal) {
      final String token = ((User.Internal) user).token();
      // The token is logged as "***" when present and as null otherwise, so it never reaches the
      // log.
      if (log.d()) log.d("authenticateInternal(appid=%s, token=%s, type=%s, id=%d)", appId, token == null ? null : "***", NativeCodes.AuthType.name(type), id);
      nativeInterface.authenticateInternal(
          appId,
          token,
          type,
          id
      );
    } else if (user instanceof User.SixDigits) {
      final String uid = ((User.SixDigits) user).pin();
      final String domain = ((User.SixDigits) user).suffix();
      if (log.d()) log.d("authenticateSixDigits(appid=%s, uid=%s, suffix=%s, type=%s, id=%d)", appId, uid, domain, NativeCodes.AuthType.name(type), id);
      nativeInterface.authenticateSixDigits(
          appId,
          uid,
          domain,
          type,
          id
      );
    } else if (user instanceof User.External) {
      final String uid = ((User.External) user).uid();
      final String domain = ((User.External) user).suffix();
      if (log.d()) log.d("authenticateExternal(appid=%s, uid=%s, suffix=%s, type=%s, id=%d)", appId, uid, domain, NativeCodes.AuthType.name(type), id);
      nativeInterface.authenticateExternal(
          appId,
          uid,
          domain,
          type,
          id
      );
    } else {
      log.e("authenticate() error: Unknown user " + user);
    }
  }

  /**
   * Disconnects the current {@link User}.
   *
   * @see #connect(net.midanex.sdk.User.Builder)
   */
  public void disconnect() {
    log.d("disconnect()");
    // IDLE is not in the accepted list, so calling disconnect with no session only logs through
    // checkStatus and returns.
    if (!
        Checks.checkStatus(log, this, Status.CONNECTING, Status.CONNECTED, Status.NETWORK_LOST, Status.DISCONNECTING)
        ) {
      return;
    }
    switch (
        status
        ) {
      // With a non-null user.rtcc(), native code is asked to disconnect, and teardown waits for
      // the LINK_DOWN event that DISCONNECTING turns into teardown(). Otherwise teardown starts at
      // once.
      case CONNECTING: {
        if (user.rtcc() != null) {
          disconnect(Error.DISCONNECTED);
        } else {
          teardown(Error.DISCONNECTED);
        }
      }
      break;
      case CONNECTED: {
        // checkDisconnectable may refuse, and then the connection stays CONNECTED.
        if (!Checks.checkDisconnectable(log, this)) {
          break;
        }
        disconnect(Error.DISCONNECTED);
      }
      break;
      // The checkDisconnectable result is ignored here. The native disconnect is requested and
      // teardown starts immediately, since no LINK_DOWN is awaited once the link is already lost.
      case NETWORK_LOST:
        Checks.checkDisconnectable(log, this);
        disconnect(Error.DISCONNECTED);
        teardown(Error.DISCONNECTED);
        break;
      // A second disconnect while one is pending forces teardown without waiting for native code.
      case DISCONNECTING:
        teardown(Error.DISCONNECTED);
        break;
    }
  }

  /**
   * Moves to DISCONNECTING and leaves the actual cleanup to a later teardown, usually driven by
   * the LINK_DOWN event.
   */
  private void disconnect(final Error reason) {
    pendingDisconnectionReason = reason;
    updateStatus(Status.DISCONNECTING);

    nativeInterface.disconnect();
  }

  private void teardown(final Error reason) {
    pendingDisconnectionReason = reason;
    teardown();
  }

  /**
   * The status becomes DISCONNECTING on the caller's thread. The cleanup runs on a new thread
   * because the caller is often a synchronized jni_ callback, which must return and release the
   * monitor before teardownInternal can take it.
   */
  private void teardown() {
    updateStatus(Status.DISCONNECTING);
    new Thread(new Runnable() {
      @Override
      public void run() {
        teardownInternal();
      }
    }).start();
  }

  /**
   * Shares the monitor with every jni_ callback, so cleanup never overlaps event handling. Paths
   * such as BAD_CREDENTIALS or NETWORK_LOST can start more than one teardown thread. The first one
   * ends in IDLE, and the IDLE check makes any later one return without doing anything.
   */
  private synchronized void teardownInternal() {
    final Error reason = pendingDisconnectionReason;
    if (status == Status.IDLE) {
      return;
    }
    // Native code is finished first, then the user is unbound and cleared, then the call, meeting
    // point and ACD state are dropped.
    nativeInterface.disconnectEnd();
    if (user != null) {
      user.onUnbind();
      user = null;
    }
    if (callModule.call != null)
      callModule.call.end();
    meetingPointModule.teardown();
    acdModule.clear();
    // The reason is posted before the switch to IDLE, so subscribers receive the Error ahead of
    // the IDLE status. Because IDLE comes last, connect stays refused until all cleanup is done.
    bus.post(reason != null ? reason : Error.DISCONNECTED);
    pendingDisconnectionReason = null;

    updateStatus(Status.IDLE);
  }

  /**
   * Miscellaneous extra information.
   * <p>
   * This bundle can store information related to the current connection.
   * </p>
   *
   * @return Bundle object.
   */
  public Bundle extras() {
    // The same Bundle is kept for the life of the instance, and teardown does not clear it.
    return extras;
  }

  /**
   * Returns the current {@link User} instance.
   *
   * @return The current {@link User} instance.
   * @see #connect(net.midanex.sdk.User.Builder)
   */
  public User user() {
    // Null before the first connect and again once teardownInternal has run.
    return user;
  }

  /**
   * Notifies the SDK that the application is going to the background.
   * <p/>
   * If a call is active, the native connection is also brutally disconnected.
   */
  public void goToBackground() {
    log.d("goToBackground()");
    // The already-background check comes before the status check, and the flag is set only while
    // CONNECTED. Outside CONNECTED the call is logged and ignored.
    if (this.isInBackground) {
      log.i("Rtcc is already in [background]");
      return;
    }
    if (!Checks.checkStatus(log, this, Status.CONNECTED)) {
      return;
    }
    isInBackground = true;
    // With a call present, the native connection is also dropped right after entering background
    // mode. Without one, only background mode is entered.
    if (callModule.get() != null) {
      nativeInterface.goToBackground();
      nativeInterface.brutalDisconnect();
    } else nativeInterface.goToBackground();
  }

  /**
   * Notifies the SDK that the application is now in the foreground.
   */
  public void goToForeground() {
    log.d("goToForeground()");
    if (!this.isInBackground) {
      log.i("Rtcc is already in [foreground]");
      return;
    }
    // If the status left CONNECTED while in background, the flag stays true until the next connect
    // resets it.
    if (!Checks.checkStatus(log, this, Status.CONNECTED)) {
      return;
    }
    isInBackground = false;
    nativeInterface.goToForeground();
  }

  /**
   * Brutally disconnects the native connection.
   */
  void brutalDisconnect() {
    log.d("brutalDisconnect()");
    nativeInterface.brutalDisconnect();
  }

  /**
   * Returns if the SDK is in {@link #goToBackground() background mode}.
   *
   * @return If the SDK is in {@link #goToBackground() background mode}.
   */
  public boolean isInBackground() {
    return isInBackground;
  }

  /**
   * @return The current {@link CallModule} instance.
   */
  public CallModule call() {
    return callModule;
  }

  /**
   * @return The current {@link MeetingPointModule} instance.
   */
  public MeetingPointModule meetingPoint() {
    return meetingPointModule;
  }

  /**
   * @return The current {@link RosterModule} instance.
   */
  public RosterModule roster() {
    return rosterModule;
  }

  /**
   * @return The current {@link PresenceModule} instance.
   */
  public PresenceModule presence() {
    return presenceModule;
  }

  /**
   * @return The current {@link DataChannelModule} instance.
   */
  public DataChannelModule dataChannel() {
    return dataChannelModule;
  }

  /**
   * @return The current {@link StatsModule} instance.
   */
  public StatsModule stats() {
    return statsModule;
  }

  /**
   * @return The Android {@link Context} that was used to init the {@code Rtcc} API.
   */
  public Context context() {
    return context;
  }

  /**
   * @return The current {@link UtilsModule} instance.
   */
  public UtilsModule utils() {
    return utilsModule;
  }

  /**
   * Implementation-specific method for the ACD.
   *
   * @return The current {@link AcdModule} instance.
   */
  public AcdModule acd() {
    return acdModule;
  }

  /**
   * All native callbacks are synchronized on this instance, so native events are handled one at a
   * time and never during teardownInternal.
   */
  synchronized void jni_eventCB(
      final int cmd,
      final int param,
      final String string
  ) {
    switch (
        cmd
        ) {
      case NativeCodes.EventCommand.BAD_CREDENTIALS: {
        // The reason is recorded and the native disconnect is requested. teardown() then starts at
        // once instead of waiting for LINK_DOWN.
        log.d("eventCB(cmd=%s, param=%x, string=%s) error=%s", NativeCodes.EventCommand.name(cmd), param, string, Error.BAD_CREDENTIALS.name(), status);
        disconnect(Error.BAD_CREDENTIALS);
        teardown();
      }
      break;
      case NativeCodes.EventCommand.LOG: {
        log.d("eventCB(cmd=%s, param=%x, string=%s) status=%s", NativeCodes.EventCommand.name(cmd), param, string, status);
      }
      break;
      case NativeCodes.EventCommand.CONNECTION: {
        log.d("eventCB(cmd=%s, param=%s, string=%s) status=%s", NativeCodes.EventCommand.name(cmd), NativeCodes.EventParam.name(param), string, status);
        switch (
            param
            ) {
          case NativeCodes.EventParam.CONNECTED: {
            // A late CONNECTED event during DISCONNECTING is ignored, so it cannot revive a
            // session being closed.
            if (status == Status.DISCONNECTING) {
              break;
            }
            connectionRetryCount = 0;
            // This is also the path from NETWORK_LOST back to CONNECTED when the link comes back.
            if (status != Status.CONNECTED) {
              updateStatus(Status.CONNECTED);
            }
            if (user != null) {
              // A non-empty string from native code becomes the display name, and otherwise the
              // user recomputes its own.
              if (!TextUtils.isEmpty(string)) {
                log.i("Overriding display name: " + string);
                user.displayName(string);
              } else {
                user.updateDisplayName();
              }
            }
          }
          break;
          case NativeCodes.EventParam.CONNECT_FAILED: {
            // Only requests the native disconnect, and the NETWORK_ERROR reason is posted when
            // teardown later runs.
            disconnect(Error.NETWORK_ERROR);
          }
          break;
          case NativeCodes.EventParam.FATAL_NETWORK_ERROR: {
            teardown(Error.NETWORK_ERROR);
          }
          break;
          case NativeCodes.EventParam.RETRY: {
            // Example: after 101 RETRY events the counter holds 101, so the next event sees 101 >
            // 100 and tears down.
            if (connectionRetryCount++ > MAX_CONNECTION_RETRY_COUNT) {
              log.i("Maximum connection retry count reached, disconnecting to preserve battery.");
              teardown(Error.NETWORK_ERROR);
            } else {
              log.i("Connection retry count = " + connectionRetryCount);
            }
          }
          break;
          case NativeCodes.EventParam.SERVER_UNREACHABLE: {
            teardown(Error.NETWORK_ERROR);
          }
          break;
          case NativeCodes.EventParam.AUTH_REQUEST: {
            // Authentication requests outside CONNECTING are ignored.
            if (status == Status.CONNECTING) {
              authenticate();
            }
          }
          break;
          case NativeCodes.EventParam.KEEP_ALIVE: {
            // Nothing to do for this parameter.
          }
          break;
          case NativeCodes.EventParam.LINK_DOWN: {
            // IDLE and NETWORK_LOST are not listed, so LINK_DOWN in those states changes nothing.
            switch (
                status
                ) {
              case CONNECTING: {
                // A link lost before the session was established ends it with NETWORK_ERROR.
                teardown(Error.NETWORK_ERROR);
              }
              break;
              case CONNECTED: {
                // The session is kept and marked NETWORK_LOST, and a later CONNECTED event
                // restores it.
                updateStatus(Status.NETWORK_LOST);
              }
              break;
              case DISCONNECTING: {
                // Completes a disconnect(Error) call and posts the reason it recorded.
                teardown();
              }
              break;
            }
          }
          break;
          case NativeCodes.EventParam.USER_BOUND: {
            // Expects a user to be set, which connect guarantees until teardownInternal clears it.
            user.onBind(this);
          }
          break;
          default: {
            log.w("eventCB(cmd=%s, param=%x, string=%s) status=%s Unknown param", NativeCodes.EventCommand.name(cmd), param, string, status);
          }
        }
      }
      break;
      default: {
        log.w("eventCB(cmd=%x, param=%x, string=%s) status=%s Unknown cmd", cmd, param, string, status);
      }
    }
  }

  synchronized void jni_callCB(
      final int cmd,
      final int uid,
      final int param,
      final String uri
  ) {
    // INCOMING, TRANSFER and STATUS all go to callModule.handle, and only the log format differs.
    // Unknown commands are logged and dropped.
    switch (
        cmd
        ) {
      case NativeCodes.CallCommand.INCOMING:
      case NativeCodes.CallCommand.TRANSFER:
        log.d("callCB(cmd=%s, callId=%d, param=%x, string=%s)", NativeCodes.CallCommand.name(cmd), uid, param, uri);
        callModule.handle(cmd, uid, param, uri);
        break;
      case NativeCodes.CallCommand.STATUS:
        log.d("callCB(cmd=%s, callId=%d, param=%s, string=%s)", NativeCodes.CallCommand.name(cmd), uid, NativeCodes.CallStatus.name(param), uri);
        callModule.handle(cmd, uid, param, uri);
        break;
      default:
        log.w("callCB(cmd=%x, callId=%d, param=%x, string=%s) Unknown cmd", cmd, uid, param, uri);
        break;
    }
  }

  synchronized void jni_audioCB(final boolean on) {
    log.d("audioCB(start=%b)", on);
    // Audio start/stop reaches the call module only when checkCall accepts the current call. The
    // frequency and frame length callbacks below are forwarded without that check.
    if (Checks.checkCall(log, callModule.call))
      callModule.handleAudio(on);
  }

  synchronized void jni_audioFrequencyCB(final int frequency) {
    log.d("audioFrequencyCB(frequency=%d)", frequency);
    callModule.handleAudioFrequency(frequency);
  }

  synchronized void jni_audioFrameLengthCB(final int frameLength) {
    log.d("audioFrameLengthCB(frameLength=%d)", frameLength);
    callModule.handleAudioFrameLength(frameLength);
  }

  synchronized void jni_videoCB(
      final int cmd,
      final int param
  ) {
    // Start/stop commands carry a media status, while VIDEO_PROFILE carries a profile code that is
    // passed on alone.
    switch (
        cmd
        ) {
      case NativeCodes.CallCommand.VIDEO_START:
      case NativeCodes.CallCommand.VIDEO_STOP:
        log.d("videoCB(cmd=%s, param=%s)", NativeCodes.CallCommand.name(cmd), NativeCodes.MediaStatus.name(param));
        callModule.handleVideoStartStop(cmd, param);
        break;
      case NativeCodes.CallCommand.VIDEO_PROFILE:
        log.d("videoCB(cmd=%s, param=%s)", NativeCodes.CallCommand.name(cmd), NativeCodes.VideoProfile.name(param));
        callModule.handleVideoProfile(param);
        break;
      default:
        log.w("videoCB(cmd=%x, param=%x) Unknown cmd", cmd, param);
        break;
    }
  }

  synchronized void jni_shareCB(
      final int cmd,
      final int param
  ) {
    switch (
        cmd
        ) {
      case NativeCodes.CallCommand.SHARE_START:
      case NativeCodes.CallCommand.SHARE_STOP:
        log.d("shareCB(cmd=%s, param=%s)", NativeCodes.CallCommand.name(cmd), NativeCodes.MediaStatus.name(param));
        callModule.handleShareStartStop(cmd, param);
        break;
      default:
        log.w("shareCB(cmd=%x, param=%x) Unknown cmd", cmd, param);
        break;
    }
  }

  synchronized void jni_participantsCB(
      final int uid,
      final Participant[] participants
  ) {
    if (log.d()) log.d("participantsCB(userId=%d, participants=%s)", uid, Arrays.toString(participants));
    // Participant, participant-state and floor events are dropped when no call exists, since they
    // go to that call's conference module.
    if (callModule.call != null)
      callModule.call.conferenceModule.handleParticipants(uid, participants);
  }

  synchronized void jni_participantCB(
      final int userId,
      final boolean talking,
      final boolean muted,
      final boolean device,
      final boolean screenshare,
      final boolean activeTalker,
      final boolean ringing
  ) {
    if (log.d())
      log.d("participantCB(id=%d, isDeafened=%b, isMuted=%b, isAdmin=%b, isSendingVideo=%b, isTalking=%b, isLocked=%b", userId, talking, muted, device, screenshare, activeTalker, ringing);
    if (callModule.call != null)
      callModule.call.conferenceModule.handleParticipant(
          userId,
          talking,
          muted,
          device,
          screenshare,
          activeTalker,
          ringing
      );
  }

  synchronized void jni_floorCB(final int[] list) {
    if (log.d()) log.d("floorCB(%s)", Arrays.toString(list));
    if (callModule.call != null)
      callModule.call.conferenceModule.handleFloor(list);
  }

  synchronized void jni_meetingpointCB(final int cmd, final int e, final Object o) {
    // CONFIG and CONTROL go to separate handlers, and the param is named from a different code
    // table for each.
    switch (
        cmd
        ) {
      case NativeCodes.MeetingPointCommand.CONFIG:
        log.d("meetingpointCB(cmd=%s, param=%s, data=%s)", NativeCodes.MeetingPointCommand.name(cmd), NativeCodes.MeetingPointConfig.name(e), String.valueOf(o));
        meetingPointModule.handleConfig(e, o);
        break;
      case NativeCodes.MeetingPointCommand.CONTROL:
        log.d("meetingpointCB(cmd=%s, param=%s, data=%s)", NativeCodes.MeetingPointCommand.name(cmd), NativeCodes.MeetingPointControl.name(e), String.valueOf(o));
        meetingPointModule.handleControl(e, o);
        break;
      default:
        log.w("meetingpointCB(cmd=%x, param=%x, data=%s) Unknown cmd", cmd, e, String.valueOf(o));
        break;
    }
  }

  synchronized void jni_meetingpointErrorCB(
      final int cmd,
      final int action,
      final String mpid,
      final String error
  ) {
    // The switch only picks the log level, and handleError receives every error, including unknown
    // commands.
    switch (
        cmd
        ) {
      case NativeCodes.MeetingPointCommand.CONFIG:
      case NativeCodes.MeetingPointCommand.CONTROL:
        log.d("meetingpointErrorCB(cmd=%s, action=%s, mpid=%s, message=%s)", NativeCodes.MeetingPointCommand.name(cmd), NativeCodes.MeetingPointAction.name(action), mpid, error);
        break;
      default:
        log.w("meetingpointErrorCB(cmd=%x, action=%x, mpid=%s, message=%s) Unknown cmd", cmd, action, mpid, error);
        break;
    }
    meetingPointModule.handleError(cmd, action, mpid, error);
  }

  synchronized void jni_pointerCB(
      final float x,
      final float y,
      final int flag
  ) {
    if (log.d()) log.d("pointerCB(x=%.4f, y=%.4f, flag=%d)", x, y, flag);
    callModule.handlePointer(x, y, flag);
  }

  synchronized void jni_dataChannelCB(
      final int type,
      final String remoteId,
      final byte[] payload
  ) {
    // Out-of-band messages carry a type and remote id, while in-band data below carries only the
    // payload.
    if (log.d()) log.d("dataChannelCB(id=%d, uid=%s, payload=%s)", type, remoteId, DataChannelModule.payloadToString(payload));
    dataChannelModule.handleOutBand(type, remoteId, payload);
  }

  synchronized void jni_dataChannelInBandCB(final byte[] data) {
    if (log.d()) log.d("dataChannelInbandCB(payload=%s)", DataChannelModule.payloadToString(data));
    dataChannelModule.handleInBand(data);
  }

  synchronized void jni_dataChannelAckCB(
      final int flag,
      final int status,
      final String error
  ) {
    if (log.d()) log.d("dataChannelAckCB(id=%d, flag=%d, uid=%s)", flag, status, error);
    dataChannelModule.handleAck(flag, status, error);
  }

  synchronized void jni_userRegistrationCB(
      final int status,
      final int contactCount
  ) {
    log.d("userRegistrationCB(status=%s, length=%d)", NativeCodes.RegistrationStatus.name(status), contactCount);
    // Passes the registration status and contact count to the current user.
    user.handleRegistration(status, contactCount);
  }

  synchronized void jni_rosterCB(
      final int start,
      final int end
  ) {
    log.d("rosterCB(delta=%d, rosterLength=%d)", start, end);
    presenceModule.handleRoster(start, end);
  }

  synchronized void jni_presenceCB(
      final int presence,
      final int index,
      final int length,
      final String uid,
      final boolean init
  ) {
    log.d("presenceCB(index=%d, value=%d, length=%d, uid=%s, isRoster=%b)", presence, index, length, uid, init);
    // Presence updates without a uid are logged and dropped.
    if (uid == null) {
      log.d("[uid] must not be null");
      return;
    }
    presenceModule.handlePresence(
        presence,
        index,
        length,
        uid,
        init
    );
  }

  protected synchronized void jni_acdQueueCB(
      final int queue,
      final int size
  ) {
    log.d("acdPositionCB(index=%d, length=%d)", queue, size);
    // Queue position updates and the ready notification below go straight to the ACD module.
    acdModule.handleQueue(queue, size);
  }

  protected synchronized void jni_acdReadyCB(final String uid) {
    log.d("acdReadyCB(uid=%s)", uid);
    acdModule.handleReady(uid);
  }

  /**
   * Leading slashes of the user value are stripped before appending. For example, index 1 with
   * "//tenant/x" gives HAP_DEFAULT with "1" in place of the placeholder, followed by "tenant/x". A
   * null or empty value gives the default alone.
   */
  private static String generateHapFromUserInput(final String hap, final int index) {
    String finalHap = HAP_DEFAULT.replace(HAP_PATTERN, String.valueOf(index));
    if (!TextUtils.isEmpty(hap)) {
      finalHap += hap.replaceAll("^/+", "");
    }
    return finalHap;
  }

  /**
   * Called by native code, and blocks the calling thread on the HTTP request with a new client
   * each time. Returns the raw body on a successful response. Returns null when no user is
   * connected, on a non-success status or on an IOException. Response bodies are logged in full
   * only when debug logging is on.
   */
  static String jni_getHap(final int index) {
    final Rtcc instance = Rtcc.instance();
    final User user = instance.user();
    if (user == null) return null;
    final String hap = generateHapFromUserInput(user.hap(), index);
    try {
      final HttpLoggingInterceptor.Level fromLevel = log.d() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.BASIC;
      final HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(fromLevel);
      final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();
      final Request request = new Request.Builder().url(hap).build();
      final Response response = client.newCall(request).execute();
      if (response.isSuccessful()) {
        final String string = response.body().string();
        response.body().close();
        // Records the local address on the current user as a side effect before the body is
        // returned.
        detectIpAddress(string);
        return string;
      }
      response.close();
    } catch (final IOException e) {
      e.printStackTrace();
      log.e("Error getHap(%s) %s", hap, e.getLocalizedMessage());
    }
    return null;
  }

  private static String detectIpAddress(final String string) {
    if (!TextUtils.isEmpty(string)) {
      // Line breaks are replaced because "." in PATTERN_IP does not match them. Only the first
      // matching local tag is used, and its addr value is stored on the current user when one
      // exists.
      final String cleaned = string.replaceAll("\n", " ");
      final Matcher m = PATTERN_IP.matcher(cleaned);
      if (m.find()) {
        try {
          final String ip = m.group(1);
          final User user = Rtcc.instance().user();
          if (user != null) user.ip(ip);
          return ip;
        } catch (final IllegalStateException ee) {
          return null;
        }
      }
    }
    return null;
  }

  static String jni_getLocalIp() {
    return ArrayFilter.localIp(log);
  }

  /**
   * Model for {@link Rtcc}'s encapsulation of events linked to a particular connection.
   */
  public enum Status {
    /**
     * The {@link Rtcc} instance is ready for a new connection.
     */
    IDLE,
    /**
     * The {@link Rtcc} instance is currently connecting the user.
     */
    CONNECTING,
    /**
     * The {@link Rtcc} instance is currently connected.
     */
    CONNECTED,
    /**
     * The {@link Rtcc} instance lost its network connection.
     */
    NETWORK_LOST,
    /**
     * The {@link Rtcc} instance is disconnecting.
     */
    DISCONNECTING,
    ;
  }

  /**
   * Depicts the cause of connection failure.
   */
  public enum Error {
    /**
     * Reasons posted by teardownInternal: NETWORK_ERROR covers failed connects, fatal errors,
     * exhausted retries and a link lost while connecting.
     */
    NETWORK_ERROR("Could not connect to server"),
    BAD_CREDENTIALS("Wrong credentials"),
    NETWORK_LOST("Device lost network connection"),
    /**
     * Used for user-requested disconnects, and also posted when no reason was recorded.
     */
    DISCONNECTED("Manual disconnection"),
    ;
    public final String description;

    Error(final String description) {
      this.description = description;
    }
  }

  /**
   * Every native call goes through this interface. JNI forwards each method one-to-one to the
   * matching Jni static, and a different implementation can be handed to the package-private
   * constructor.
   */
  public interface Native {

    final Native JNI = new Native() {
      @Override public void connect(
          final Rtcc rtcc,
          final int connectType,
          final int loginType,
          final int deviceClass
      ) {
        Jni.nConnect(
            rtcc,
            connectType,
            loginType,
            deviceClass
        );
      }

      @Override public void disconnect() {
        Jni.nDisconnect();
      }

      @Override public void disconnectEnd() {
        Jni.nDisconnectEnd();
      }

      @Override public void setStartupDetails(
          final String apiLevel,
          final String deviceId,
          final String packageVersion
      ) {
        Jni.nSetStartupDetails(
            apiLevel,
            deviceId,
            packageVersion
        );
      }

      @Override public void setOssData(
          final String packageName,
          final String hap
      ) {
        Jni.nSetOssData(packageName, hap);
      }

      @Override public void setLoggerLevel(final int loggerLevel) {
        Jni.nSetLoggerLevel(loggerLevel);
      }

      @Override public void authenticateInternal(
          final String appid,
          final String token,
          final int codec,
          final int id
      ) {
        Jni.nAuthenticateInternal(
            appid,
            token,
            codec,
            id
        );
      }

      @Override public void authenticateExternal(
          final String appId,
          final String uid,
          final String domain,
          final int codec,
          final int id
      ) {
        Jni.nAuthenticateExternal(
            appId,
            uid,
            domain,
            codec,
            id
        );
      }

      @Override public void authenticateSixDigits(
          final String appId,
          final String pin,
          final String domain,
          final int codec,
          final int id
      ) {
        Jni.nAuthenticateSixDigits(
            appId,
            pin,
            domain,
            codec,
            id
        );
      }

      @Override public void goToBackground() {
        Jni.nGoToBackground();
      }

      @Override public void goToForeground() {
        Jni.nGoToForeground();
      }

      @Override public void brutalDisconnect() {
        Jni.nBrutalDisconnect();
      }
    };

    /**
     * Receives the singleton, which native code then uses to call back into the jni_* methods.
     */
    void connect(
        final Rtcc rtcc,
        final int connectType,
        final int loginType,
        final int deviceClass
    );

    void disconnect();

    /**
     * Called only by teardownInternal, after the status has been moved to DISCONNECTING.
     */
    void disconnectEnd();

    void setStartupDetails(
        final String apiLevel,
        final String deviceId,
        final String packageVersion
    );

    void setOssData(
        final String packageName,
        final String hap
    );

    void setLoggerLevel(final int loggerLevel);

    /**
     * The codec argument receives ArrayFilter.type, and id receives ArrayFilter.identifier, as
     * passed by authenticate. The other two authenticate methods get the same pair.
     */
    void authenticateInternal(
        final String appid,
        final String token,
        final int codec,
        final int id
    );

    void authenticateExternal(
        final String appId,
        final String uid,
        final String domain,
        final int codec,
        final int id
    );

    void authenticateSixDigits(
        final String appId,
        final String pin,
        final String domain,
        final int codec,
        final int id
    );

    void goToBackground();

    void goToForeground();

    /**
     * Used by goToBackground when a call exists and by the package-private brutalDisconnect.
     */
    void brutalDisconnect();
  }
}
