package net.midanex.sdk;

import java.util.Arrays;

import net.midanex.sdk.internal.Checks;
import net.midanex.sdk.internal.ErrorFactory;
import net.midanex.sdk.internal.NativeCodes;
import net.midanex.sdk.internal.screenshare.ArrayFilter;
import net.midanex.sdk.util.Input;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.Utils;

/**
 * Facade for creating, managing and controlling access to a Meeting Point which is the virtual location of a conference.
 */
public class MeetingPoint {

	private static final Logger log = Logger.get(Logger.Internal.MEETING_POINT);
	/* internal data */
	Status status = Status.CREATING;
	private final Rtcc rtcc;
	private final Native nativeInterface;
	private Type type = Type.UNKNOWN;
	private Lock lock = Lock.UNKNOWN;
	private String id;
	private String title;
	private String location;
	private int startTime;
	private int endTime;
	/**
	 * Public and not final. isAttendee() always returns its negation.
	 */
	public boolean isHost;
	private String hostUrl;
	private String attendeeUrl;

	/**
	 * Wraps an existing meeting point known only by id. Type and lock stay UNKNOWN until details
	 * or a lock state arrive.
	 */
	protected MeetingPoint(final Rtcc rtcc, final Native nativeInterface, final String id, final boolean isHost) {
		this.rtcc = rtcc;
		this.nativeInterface = nativeInterface;
		this.id = id;
		this.isHost = isHost;
		status = Status.CREATED;
	}

	/**
	 * Used for a new meeting point. Status keeps its initial CREATING and id stays null until
	 * handle(DataUrl) supplies it. The creator is always the host and starts with the DEFAULT
	 * lock.
	 */
	protected MeetingPoint(final Rtcc rtcc, final Native nativeInterface, final Config config) {
		this.rtcc = rtcc;
		this.nativeInterface = nativeInterface;

		/* config internal data */
		this.type = config.type;
		this.lock = Lock.DEFAULT;
		this.isHost = true;
		this.title = config.title;
		this.location = config.location;
		/* only scheduled configs carry a time range */
		if (config instanceof Config.Scheduled) {
			final Config.Scheduled c = (Config.Scheduled) config;
			this.endTime = c.endTime;
			this.startTime = c.startTime;
		}

	}

	/**
	 * Only the id is taken from the participant data. isHost therefore stays false, so
	 * isAttendee() is true, and type and lock remain UNKNOWN.
	 */
	protected MeetingPoint(final Rtcc rtcc, final Native nativeInterface, final DataControl data) {
		this.rtcc = rtcc;
		this.nativeInterface = nativeInterface;
		this.id = data.mpid;
		this.status = Status.CREATED;
	}

	/**
	 * Returns the {@link Rtcc} instance the meeting point is bound to.
	 */
	public Rtcc rtcc() {
		return this.rtcc;
	}

	/**
	 * Updates the meeting point based on the data model object.
	 */
	void handle(final DataUrl object) {

		// Null data is ignored. The id is overwritten here, which is how a meeting point built
		// from a Config gets its id.
		if (object == null) {
			return;
		}
		log.d(object.toString());

		this.id = object.mpid;
		this.hostUrl = object.hostUrl;
		this.attendeeUrl = object.attendeeUrl;
	}

	/**
	 * Updates the meeting point based on the data model object.
	 */
	void handle(final DataDetails object) {

		// Null data is ignored. Status, lock and host role are not touched. A later update()
		// compares its config against the type set here.
		if (object == null) {
			return;
		}
		log.d(object.toString());

		this.id = object.mpid;
		this.title = object.title;
		this.location = object.location;
		this.startTime = object.startTime;
		this.endTime = object.endTime;
		this.type = object.type;
	}

	void updateStatus(final Status status) {
		this.status = status;
	}

	/**
	 * Maps the incoming lock state code to a Lock: 8 is LOCKED, 9 is AUTO_ACCEPT, 10 is DEFAULT,
	 * and any other value is UNKNOWN. These codes differ from the Control values that lock(Lock)
	 * sends. For example, Control.AUTOACCEPT is sent as 8, but an incoming 8 means LOCKED.
	 */
	void updateLock(final int state) {
		switch (state) {
			case NativeCodes.MeetingPointControl.LOCKED:
				lock = Lock.LOCKED;
				break;
			case NativeCodes.MeetingPointControl.AUTO_ACCEPT:
				lock = Lock.AUTO_ACCEPT;
				break;
			case NativeCodes.MeetingPointControl.DEFAULT:
				lock = Lock.DEFAULT;
				break;
			default:
				lock = Lock.UNKNOWN;
		}
	}

	/**
	 * Returns the identifier of this meeting point which is known after creation.
	 */
	public String id() {
		return this.id;
	}

	/**
	 * Returns the current {@link Status} of the meeting point.
	 */
	public Status status() {
		return this.status;
	}

	/**
	 * If available (after creation and retrieving details) the type of the meeting point
	 */
	public Type type() {
		return this.type;
	}

	/**
	 * If available (after creation and retrieving details) returns the title of the meeting point.
	 */
	public String title() {
		return this.title;
	}

	/**
	 * If available (after creation and retrieving details) returns the location of the meeting point.
	 */
	public String location() {
		return this.location;
	}

	/**
	 * If available returns the start time of the meeting point.
	 */
	public int startTime() {
		return this.startTime;
	}

	/**
	 * If available returns the end time of the meeting point.
	 */
	public int endTime() {
		return this.endTime;
	}

	/**
	 * If available returns the url for hosting the meeting point.
	 */
	public String urlOfHost() {
		return this.hostUrl;
	}

	/**
	 * If available returns the url for attending the meeting point.
	 */
	public String urlOfAttendee() {
		return this.attendeeUrl;
	}

	/**
	 * Returns the current lock status of the meeting point.
	 */
	public Lock lock() {
		return this.lock;
	}

	/**
	 * Returns whether you are the host of this meeting point.
	 */
	public boolean isHost() {
		return this.isHost;
	}

	/**
	 * Returns whether you are an attendee of this meeting point.
	 */
	public boolean isAttendee() {
		return !this.isHost;
	}

	/**
	 * Updates the configuration of an already created meeting point, remotely.
	 *
	 * @param config the configuration to be applied/updated
	 */
	@SuppressWarnings("ConstantConditions")
	public void update(final Config config) {
		if (log.d()) {
			log.d("update(%s)", config);
		}

		// A null config throws even when not connected. The checks that follow only log and
		// return.
		if (config == null) {
			throw ErrorFactory.create("[config] must not be null");
		}

		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		if (!Checks.checkMeetingPoint(log, this)) {
			return;
		}

		if (!Checks.checkMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
			return;
		}

		// The type cannot be changed remotely. A meeting point whose type is still UNKNOWN rejects
		// every update, because every Config carries ADHOC, PERMANENT or SCHEDULED.
		if (this.type != config.type) {
			log.e("Config type must be [%s] but is [%s]", this.type, config.type);
			return;
		}

		// Non-scheduled types send 0 for both the start and end time.
		if (config instanceof Config.Permanent || config instanceof Config.Adhoc) {
			this.nativeInterface.update(this.id, config.title, config.location, 0, 0);
		}
		else if (config instanceof Config.Scheduled) {
			final Config.Scheduled c = (Config.Scheduled) config;
			this.nativeInterface.update(this.id, config.title, config.location, c.startTime, c.endTime);
		}
	}

	/**
	 * Requests the details of the meeting point.
	 */
	public void details() {
		log.d("details()");

		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		if (!Checks.checkMeetingPoint(log, this)) {
			return;
		}

		// Unlike the other commands, details also accepts CREATING, the status a Config-built
		// point keeps until updateStatus is called.
		if (!Checks.checkMeetingPointStatus(log, this, Status.CREATING, Status.HOSTED, Status.CREATED)) {
			return;
		}

		this.nativeInterface.get(this.id);

	}

	/**
	 * Hosts the meeting point.
	 */
	public void host() {
		log.d("host()");

		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		if (!Checks.checkMeetingPoint(log, this)) {
			return;
		}

		if (!Checks.checkMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
			return;
		}

		this.nativeInterface.control(this.id, Control.HOST);
	}

	/**
	 * Joins the meeting point as an attendee.
	 *
	 * @see #join(String)
	 */
	public void join() {
		log.d("join()");

		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		// Uses the joinable check in place of checkMeetingPoint, unlike host(), list() and the
		// other management commands.
		if (!Checks.checkMeetingPointJoinable(log, this)) {
			return;
		}

		if (!Checks.checkMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
			return;
		}

		this.nativeInterface.control(this.id, Control.JOIN);
	}

	/**
	 * Joins the meeting point as an attendee using the given hash.
	 *
	 * @param hash must be a valid {@link Input#HASH}, otherwise an {@link IllegalArgumentException} is thrown.
	 * @see #join()
	 */
	public void join(final String hash) {
		log.d("join(%s)", hash);

		// The hash is validated before the connection check, so an invalid hash throws even while
		// disconnected.
		if (!Input.HASH.isValid(hash)) {
			throw new IllegalArgumentException(String.format("[hash] must be [%s] but is [%s]", Input.HASH, hash));
		}
		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		if (!Checks.checkMeetingPointJoinable(log, this)) {
			return;
		}

		if (!Checks.checkMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
			return;
		}

		this.nativeInterface.control(this.id, Control.JOIN_WITH_HASH, hash);
	}

	/**
	 * Requests the list of attendees of the meeting point.
	 */
	public void list() {
		log.d("list()");

		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		if (!Checks.checkMeetingPoint(log, this)) {
			return;
		}

		if (!Checks.checkMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
			return;
		}

		this.nativeInterface.control(this.id, Control.LIST);
	}

	/**
	 * Invites the given users to the meeting point, one command per uid.
	 */
	@SuppressWarnings("ConstantConditions")
	public void invite(final String... uids) {
		// Read once so that the array is only formatted when debug logging is on.
		final boolean DEBUG = log.d();

		if (DEBUG) {
			log.d("invite(%s)", Arrays.toString(uids));
		}

		// Null or zero-length uids throw. Uids removed later by the filter only lead to a logged
		// error and no command.
		if (Utils.isVarargsNullOrEmpty(uids)) {
			throw ErrorFactory.create("[uids] must not be null");
		}

		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		// invite, accept, deny and both cancel methods skip checkMeetingPoint and check only the
		// connection and status.
		if (!Checks.checkMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
			return;
		}

		// The filter may drop entries or return null. Both a null and an empty result stop the
		// invite with an error log.
		final String[] filteredUids = ArrayFilter.filter(uids, log);

		if (filteredUids == null) {
			log.e("[uids] must not be null");
			return;
		}

		if (filteredUids.length == 0) {
			log.e("[uids] must not be empty");
			return;
		}

		// Sends one native control command per remaining uid, in array order.
		for (final String uid : filteredUids) {
			this.nativeInterface.control(this.id, Control.INVITE, uid);
		}

	}

	/**
	 * Accepts the attendee with the given uid.
	 */
	@SuppressWarnings("ConstantConditions")
	public void accept(final String uid) {
		if (log.d()) {
			log.d("accept(%s)", uid);
		}

		// A null uid throws. A non-null but invalid uid is only logged, and only after the
		// connection and status checks have passed.
		if (uid == null) {
			throw ErrorFactory.create("[uid] must not be null");
		}

		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		if (!Checks.checkMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
			return;
		}

		if (!Input.UID.isValid(uid)) {
			log.e("[uid] must be [%s] but is [%s]", Input.UID, uid);
			return;
		}

		this.nativeInterface.control(this.id, Control.ACCEPT, uid);
	}

	/**
	 * Denies the attendee with the given uid.
	 */
	@SuppressWarnings("ConstantConditions")
	public void deny(final String uid) {
		if (log.d()) {
			log.d("deny(%s)", uid);
		}

		// Same order as accept(): null throws, while an invalid uid is logged after the connection
		// and status checks.
		if (uid == null) {
			throw ErrorFactory.create("[uid] must not be null");
		}

		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		if (!Checks.checkMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
			return;
		}

		if (!Input.UID.isValid(uid)) {
			log.e("[uid] must be [%s] but is [%s]", Input.UID, uid);
			return;
		}

		this.nativeInterface.control(this.id, Control.DENY, uid);

	}

	/**
	 * Sends the cancel command for this meeting point.
	 */
	public void cancel() {
		log.d("cancel()");

		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		if (!Checks.checkMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
			return;
		}

		this.nativeInterface.control(this.id, Control.CANCEL);
	}

	/**
	 * Cancels the participation of the given uid.
	 *
	 * @param uid the identifier of the participation that should be cancelled from this meeting point.
	 */
	@SuppressWarnings("ConstantConditions")
	public void cancel(final String uid) {
		if (log.d()) {
			log.d("cancel(%s)", uid);
		}

		// Same order as accept(): null throws, while an invalid uid is logged after the connection
		// and status checks. The same CANCEL command as cancel() is sent, here with the uid as
		// data.
		if (uid == null) {
			throw ErrorFactory.create("[uid] must not be null");
		}

		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		if (!Checks.checkMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
			return;
		}

		if (!Input.UID.isValid(uid)) {
			log.e("[uid] must be [%s] but is [%s]", Input.UID, uid);
			return;
		}

		this.nativeInterface.control(this.id, Control.CANCEL, uid);
	}

	/**
	 * Defines the lock state of this meeting point.
	 */
	@SuppressWarnings("ConstantConditions")
	public void lock(final Lock lock) {
		if (log.d()) {
			log.d("lock(%s)", lock);
		}

		if (lock == null) {
			throw ErrorFactory.create("[lock] must not be null");
		}

		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		if (!Checks.checkMeetingPoint(log, this)) {
			return;
		}

		if (!Checks.checkMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
			return;
		}

		// UNKNOWN falls to the default branch and sends nothing. The local lock field is not
		// changed here; only updateLock changes it.
		switch (lock) {
			case DEFAULT:
				this.nativeInterface.control(this.id, Control.DEFAULT);
				break;
			case AUTO_ACCEPT:
				this.nativeInterface.control(this.id, Control.AUTOACCEPT);
				break;
			case LOCKED:
				this.nativeInterface.control(this.id, Control.LOCK);
				break;
			default:
				break;
		}
	}

	/**
	 * Creates a call for this meeting point with default parameters, using the {@link Call} facade.
	 *
	 * @see #call(Call.Parameters)
	 */
	public void call() {
		// Builds default parameters, so there is no argument to check.
		this.rtcc.call().create(this, new Call.Parameters());
	}

	/**
	 * Creates a call for this meeting point with the given parameters, using the {@link Call} facade.
	 */
	public void call(final Call.Parameters parameters) {

		if (parameters == null) {
			throw ErrorFactory.create("[parameters] must not be null");
		}
		this.rtcc.call().create(this, parameters);
	}

	/**
	 * Stops the current meeting.
	 */
	public void stop() {
		log.d("stop()");

		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		// stop has no status check, so STOP is sent in any status once connected and
		// checkMeetingPoint passes.
		if (!Checks.checkMeetingPoint(log, this)) {
			return;
		}
		this.nativeInterface.control(this.id, Control.STOP);
	}

	/**
	 * Deletes the meeting point.
	 */
	public void delete() {
		log.d("delete()");

		if (!Checks.checkRtcc(log, this.rtcc, Rtcc.Status.CONNECTED)) {
			return;
		}

		if (!Checks.checkMeetingPoint(log, this)) {
			return;
		}

		// Deletion is only requested in CREATED or HOSTED status.
		if (!Checks.checkMeetingPointStatus(log, this, Status.CREATED, Status.HOSTED)) {
			return;
		}

		this.nativeInterface.delete(this.id);
	}

	/**
	 * The lifecycle states of a meeting point.
	 */
	public enum Status {
		CREATING,
		CREATED,
		HOSTED,
		STOPPED,
		DELETED,//
	}

	/**
	 * The type of the meeting point.
	 */
	public enum Type {
		UNKNOWN,
		ADHOC,
		PERMANENT,
		SCHEDULED
	}

	/**
	 * The lock state of the meeting point.
	 */
	public enum Lock {
		UNKNOWN,
		DEFAULT,
		LOCKED,
		AUTO_ACCEPT
	}

	/**
	 * Different configuration for the meeting point depending on the type.
	 */
	@SuppressWarnings({"unused"})
	public static class Config {

		public final Type type;
		public final String title;
		public final String location;

		// Private, so the only Config kinds are Adhoc, Permanent and Scheduled, built through the
		// static factories. As a result, type always matches the subclass.
		private Config(final Type type, final String title, final String location) {
			this.type = type;
			this.title = title;
			this.location = location;
		}

		/**
		 * Creates an {@link Type#ADHOC} configuration.
		 */
		public static Config.Adhoc adhoc(final String title, final String location) {
			return new Config.Adhoc(title, location);
		}

		/**
		 * Creates a {@link Type#PERMANENT} configuration.
		 */
		public static Config.Permanent permanent(final String title, final String location) {
			return new Config.Permanent(title, location);
		}

		/**
		 * Creates a {@link Type#SCHEDULED} configuration.
		 */
		public static Config.Scheduled scheduled(final String title, final String location, final int startTime, final int endTime) {
			return new Config.Scheduled(title, location, startTime, endTime);
		}

		/**
		 * A scheduled meeting point, defined from {@link #startTime} until {@link #endTime}.
		 */
		public static class Scheduled extends Config {

			/**
			 * The start of the meeting.
			 */
			public final int startTime;

			/**
			 * The end of the meeting.
			 */
			public final int endTime;

			private Scheduled(final String title, final String location, final int startTime, final int endTime) {
				super(Type.SCHEDULED, title, location);
				this.startTime = startTime;
				this.endTime = endTime;
			}

			@Override
			public String toString() {
				return "Scheduled{" +
						"type=" + this.type +
						", title='" + this.title + '\'' +
						", location='" + this.location + '\'' +
						", startTime=" + this.startTime +
						", endTime=" + this.endTime +
						'}';
			}
		}

		/**
		 * A permanent meeting point.
		 */
		public static class Permanent extends Config {
			private Permanent(final String title, final String location) {
				super(Type.PERMANENT, title, location);
			}

			@Override
			public String toString() {
				return "Permanent{" +
						"type=" + this.type +
						", title='" + this.title + '\'' +
						", location='" + this.location + '\'' +
						'}';
			}
		}

		/**
		 * An adhoc meeting point.
		 */
		public static class Adhoc extends Config {
			private Adhoc(final String title, final String location) {
				super(Type.ADHOC, title, location);
			}

			@Override
			public String toString() {
				return "Adhoc{" +
						"type=" + this.type +
						", title='" + this.title + '\'' +
						", location='" + this.location + '\'' +
						'}';
			}
		}
	}

	/* Data model */

	/**
	 * These are the valid commands to be used, when managing a {@link MeetingPoint}.
	 *
	 * @see MeetingPoint#lock(Lock)
	 * @see MeetingPoint#host()
	 * @see MeetingPoint#join()
	 */
	private enum Control {
		/**
		 * Hosts the meeting point
		 */
		HOST(0),

		/**
		 * Joins the meeting point
		 */
		JOIN(1),

		/**
		 * Joins the meeting point using a provided hash
		 */
		JOIN_WITH_HASH(0x11),

		/**
		 * Accepts an attendee
		 */
		ACCEPT(2),

		/**
		 * Denies an attendee
		 */
		DENY(3),

		/**
		 * Cancels the meeting point or the participation of an attendee
		 */
		CANCEL(4),

		/**
		 * Stops the current meeting
		 */
		STOP(5),

		/**
		 * Invites another attendee
		 */
		INVITE(6),

		/**
		 * Changes the state of the lock to locked
		 */
		LOCK(7),

		/**
		 * Changes the state of the lock to autoaccept
		 */
		AUTOACCEPT(8),

		/**
		 * Changes the state of the lock to default
		 */
		DEFAULT(9),

		/**
		 * Requests the current attendee list
		 */
		LIST(10);

		/**
		 * Passed unchanged by Native as the command code. JOIN_WITH_HASH is 0x11 (17), outside the
		 * 0 to 10 run used by the other commands.
		 */
		public final int value;

		Control(final int value) {
			this.value = value;
		}
	}

	/**
	 * Represents a data set, containing the urls of a {@link MeetingPoint}.
	 */
	public static final class DataUrl {
		public final String mpid;
		final String hostUrl;
		final String attendeeUrl;

		protected DataUrl(final String mpid, final String urlOfHost, final String urlAttendee) {
			this.mpid = mpid;
			this.hostUrl = urlOfHost;
			this.attendeeUrl = urlAttendee;
		}

		@Override
		public String toString() {
			return "DataUrl{" +
					"mpid='" + this.mpid + '\'' +
					", urlOfHost='" + this.hostUrl + '\'' +
					", attendeeUrl='" + this.attendeeUrl + '\'' +
					'}';
		}
	}

	/**
	 * Represents a data set, containing the details of a {@link MeetingPoint}.
	 */
	public static final class DataDetails {
		public final String mpid;
		final Type type;
		final String title;
		final String location;
		final int startTime;
		final int endTime;

		protected DataDetails(final String mpid, final int type, final String title, final String location, final int startTime, final int endTime) {
			this.mpid = mpid;
			this.title = title;
			this.location = location;
			this.startTime = startTime;
			this.endTime = endTime;

			// Type code 1 becomes SCHEDULED and 2 becomes ADHOC. Every other code, including 0 and
			// negative values, becomes PERMANENT, so details never produce Type.UNKNOWN.
			switch (type) {
				case 1:
					this.type = Type.SCHEDULED;
					break;
				case 2:
					this.type = Type.ADHOC;
					break;
				default:
					this.type = Type.PERMANENT;
			}
		}

		@Override
		public String toString() {
			return "DataDetails{" +
					"mpid='" + this.mpid + '\'' +
					", type=" + this.type +
					", title='" + this.title + '\'' +
					", location='" + this.location + '\'' +
					", startTime=" + this.startTime +
					", endTime=" + this.endTime +
					'}';
		}
	}

	/**
	 * Represents a data set, containing information about a participant of a {@link MeetingPoint}.
	 */
	public static final class DataControl {
		public final String mpid;
		public final String uid;
		public final String displayname;

		protected DataControl(final String mpid, final String uid, final String displayname) {
			this.mpid = mpid;
			this.uid = uid;
			this.displayname = displayname;
		}

		@Override
		public String toString() {
			return "DataControl{" +
					"mpid='" + this.mpid + '\'' +
					", uid='" + this.uid + '\'' +
					", displayname='" + this.displayname + '\'' +
					'}';
		}
	}

	/* Internals */
	interface Native {

		/**
		 * Default implementation that forwards each call to Jni. The constructors accept any
		 * Native, so another implementation can replace it.
		 */
		Native JNI = new Native() {
			@Override
			public void get(final String mpid) {
				Jni.nGetMeetingPoint(mpid);
			}

			@Override
			public void control(final String mpid, final Control command) {
				// The two-argument form passes null as data, for commands that carry no uid or
				// hash.
				Jni.nControlMeetingPoint(mpid, command.value, null);
			}

			@Override
			public void control(final String mpid, final Control command, final String data) {
				Jni.nControlMeetingPoint(mpid, command.value, data);
			}

			@Override
			public void update(final String mpid, final String title, final String location, final int start, final int end) {
				Jni.nUpdateMeetingPoint(mpid, title, location, start, end);
			}

			@Override
			public void delete(final String mpid) {
				Jni.nDeleteMeetingPoint(mpid);
			}
		};

		void get(String mpid);

		void control(String mpid, Control host);

		void control(String mpid, Control join, String hash);

		void update(String mpid, String title, String location, int startTime, int endTime);

		void delete(String mpid);
	}
}
