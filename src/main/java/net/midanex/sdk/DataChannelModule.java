package net.midanex.sdk;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.midanex.sdk.event.datachannel.DataChannelAckEvent;
import net.midanex.sdk.event.datachannel.DataChannelInBandEvent;
import net.midanex.sdk.event.datachannel.DataChannelOutOfBandEvent;
import net.midanex.sdk.internal.ErrorFactory;
import net.midanex.sdk.internal.Checks;
import net.midanex.sdk.internal.screenshare.ArrayFilter;
import net.midanex.sdk.util.Input;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.Utils;

/**
 * Provides methods to send and acknowledge data channel messages in- and out-of-band.
 */
public class DataChannelModule {
	public static final int MAX_SIZE_DATA_CHANNEL = 1536;
	private static final Logger log = Logger.get(Logger.Internal.DATA_CHANNEL);

	private static final byte[] EMPTY_ARRAY = {};
	/**
	 * {@link Rtcc} class.
	 */
	private final Rtcc rtcc;

	/**
	 * @see Native
	 */
	private final Native nativeInterface;

	/**
	 * Creates a DataChannelModule instance.
	 *
	 * @param rtcc            The rtcc client instance.
	 * @param nativeInterface Interface used to pass calls to native code
	 */
	DataChannelModule(Rtcc rtcc, Native nativeInterface) {
		this.rtcc = rtcc;
		this.nativeInterface = nativeInterface;
	}

	public Rtcc rtcc() {
		return rtcc;
	}

	/**
	 * Posts the received data channel event to the bus
	 *
	 * @param id  navId
	 * @param uid sender uid
	 * @param udf udf
	 */
	synchronized void handleOutBand(int id, String uid, byte[] udf) {
		rtcc.bus.post(new DataChannelOutOfBandEvent(this, id, uid, udf));
	}

	/**
	 * Posts the received data channel event to the bus
	 *
	 * @param udf udf
	 */
	synchronized void handleInBand(byte[] udf) {
		rtcc.bus.post(new DataChannelInBandEvent(this, udf));
	}

	/**
	 * Posts the received data channel event to the bus
	 *
	 * @param id   navId
	 * @param flag flag
	 * @param uid  sender uid
	 */
	synchronized void handleAck(int id, int flag, String uid) {
		rtcc.bus.post(new DataChannelAckEvent(this, id, flag, uid));
	}

	/**
	 * Sends a message out-of-band to another RTCC user.
	 *
	 * @param payload The message to transmit: may be a {@link String} or a {@code byte[]}.
	 * @param id      The message identifier.
	 * @param uid     The {@link User#uid()} of the recipient.
	 * @return {@code true} if the command was passed to native code which attempts to transmit the message to the {@code uid}.
	 */
	public boolean send(Object payload, int id, String uid) {
		if (log.d())
			log.d("send(payload=%s, id=%d, uid=%s)", payloadToString(payload), id, uid);

		if (payload == null) {
			throw ErrorFactory.nullArgument("[payload] must not be null");
		}

		if (!isValidMessageType(payload)) {
			throw ErrorFactory.illegalArgument("[payload] type must be String or byte[]");
		}

		final byte[] message = payloadToByteArray(payload);
		// The limit counts encoded bytes, not characters: a 1000-character string that encodes to
		// two bytes per character gives 2000 bytes and is rejected, while exactly 1536 bytes is
		// accepted.
		if (message.length > MAX_SIZE_DATA_CHANNEL) {
			throw ErrorFactory.illegalArgument(String.format(Locale.US, "[payload] length must be in range [0 - %d] but is [%d]", MAX_SIZE_DATA_CHANNEL, message.length));
		}

		if (uid == null) {
			throw ErrorFactory.nullArgument("[uid] must not be null");
		}

		if (!Input.UID.isValid(uid)) {
			throw ErrorFactory.illegalArgument(String.format("[uid] must be [%s] but is [%s]", Input.UID, uid));
		}

		// All argument checks above throw before any status check, so bad arguments fail even
		// while disconnected; only a wrong connection or user status yields false.
		if (!Checks.checkRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
			return false;
		}

		if (!Checks.checkUserStatus(log, rtcc.user(), User.Status.REGISTERED)) {
			return false;
		}

		return nativeInterface.send(message, id, uid);

	}

	/**
	 * Sends a message out-of-band to other RTCC users.
	 *
	 * @param payload The message to transmit: may be a {@link String} or a {@code byte[]}.
	 * @param id      The message identifier.
	 * @param uids    An array of {@link User#uid()} of the recipients; invalid uids are left out.
	 * @return {@code true} if the command was passed to native code which attempts to transmit the message to the {@code uids}.
	 */
	public boolean send(Object payload, int id, String ... uids) {
		if (log.d()) {
			log.d("send(payload=%s, id=%d, uids=%s)", payloadToString(payload), id, Arrays.toString(uids));
		}

		if (payload == null) {
			throw ErrorFactory.nullArgument("[payload] must not be null");
		}

		if (!isValidMessageType(payload)) {
			throw ErrorFactory.illegalArgument("[payload] type must be String or byte[]");
		}

		final byte[] message = payloadToByteArray(payload);
		if (message.length > MAX_SIZE_DATA_CHANNEL) {
			throw ErrorFactory.illegalArgument(String.format(Locale.US, "[payload] length must be in range [0 - %d] but is [%d]", MAX_SIZE_DATA_CHANNEL, message.length));
		}

		if (Utils.isVarargsNullOrEmpty(uids)) {
			throw ErrorFactory.nullArgument("[uids] must not be null nor empty");
		}

		// Invalid uids are dropped rather than rejected; this throws only when none of them pass.
		final String[] validUids = ArrayFilter.filterValidUids(uids, log);
		if (validUids == null || validUids.length == 0) {
			throw ErrorFactory.illegalArgument("[uids] must contain at least one valid uid");
		}

		if (!Checks.checkRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
			return false;
		}

		if (!Checks.checkUserStatus(log, rtcc.user(), User.Status.REGISTERED)) {
			return false;
		}

		return nativeInterface.send(message, id, validUids);

	}

	/**
	 * Sends a message to the current call.
	 *
	 * @param payload The message to transmit: may be a {@link String} or a {@code byte[]}.
	 * @return {@code true} if the command was passed to native code which attempts to transmit the message to the current call.
	 */
	public boolean sendInBand(Object payload) {
		if (log.d())
			log.d("sendInBand(payload=%s)", payloadToString(payload));

		if (payload == null) {
			throw ErrorFactory.nullArgument("[payload] must not be null");
		}

		if (!isValidMessageType(payload)) {
			throw ErrorFactory.illegalArgument("[payload] type must be String or byte[]");
		}

		final byte[] message = payloadToByteArray(payload);
		if (message.length > MAX_SIZE_DATA_CHANNEL) {
			throw ErrorFactory.illegalArgument(String.format(Locale.US, "[payload] length must be in range [0 - %d] but is [%d]", MAX_SIZE_DATA_CHANNEL, message.length));
		}

		if (!Checks.checkRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
			return false;
		}

		final Call call = rtcc.call().get();
		if (!Checks.checkHasCall(log, rtcc)) {
			return false;
		}
		// The call status is checked only after checkHasCall has passed.
		if (!Checks.checkCallStatus(log, call, Call.Status.ACTIVE)) {
			return false;
		}

		return nativeInterface.sendInBand(message);

	}

	/**
	 * RTCC out-of-band call acknowledge method signaling a navId and a flag.
	 *
	 * @param uid  The uid of the peer to acknowledge
	 * @param id   The navId to acknowledge
	 * @param flag The flag to acknowledge: only values from the range [0, 255] are allowed
	 * @return true if the command was accepted, false otherwise.
	 */
	public boolean ack(String uid, int id, int flag) {
		if (log.d())
			log.d("ack(uid=%s, id=%d, flag=%d)",uid, id, flag);

		if (uid == null) {
			throw ErrorFactory.nullArgument("[uid] must not be null");
		}

		if (!Input.UID.isValid(uid)) {
			throw ErrorFactory.illegalArgument(String.format("[uid] must be [%s] but is [%s]", Input.UID, uid));
		}
		// The flag must fit in one unsigned byte: 0 and 255 pass, while -1 and 256 throw.
		if (flag > 255 || flag < 0) {
			throw ErrorFactory.illegalArgument(String.format(Locale.ENGLISH, "[flag] must be in range [0 - 255] but is [%d]", flag));
		}

		if (!Checks.checkRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
			return false;
		}

		if (!Checks.checkUserStatus(log, rtcc.user(), User.Status.REGISTERED)) {
			return false;
		}

		return nativeInterface.ack(uid, id, flag);

	}

	private static boolean isValidMessageType(Object payload) {
		return (payload instanceof String) || (payload instanceof byte[]);
	}

	static byte[] payloadToByteArray(Object payload) {
		if (payload instanceof String) {
			// getBytes() encodes with the platform default charset, and the size limit applies to
			// this encoded result.
			return ((String) payload).getBytes();
		} else if (payload instanceof byte[]) {
			// The caller's array is passed on as is, not copied, and it is read later on the
			// background thread. Leave it unchanged until the queued command has run.
			return (byte[]) payload;
		} else {
			// Never reached from the public send methods, because they reject other payload types
			// first; this shared zero-length array is returned only for such types.
			return EMPTY_ARRAY;
		}
	}

	/**
	 * This is used only for debug logging; byte arrays are decoded with the default charset and
	 * null comes back as null.
	 */
	static String payloadToString(Object payload) {
		if (payload == null)
			return null;
		if (payload instanceof byte[])
			return new String((byte[]) payload);
		else
			return String.valueOf(payload);
	}

	/**
	 * Passes data channel commands to native code.
	 */
	interface Native {
		/**
		 * @see DataChannelModule#send(Object, int, String)
		 */
		boolean send(byte[] payload, int navId, String uid);
		/**
		 * @see DataChannelModule#send(Object, int, String[])
		 */
		boolean send(byte[] payload, int navId, String[] uid);

		/**
		 * @see DataChannelModule#sendInBand(Object)
		 */
		boolean sendInBand(byte[] payload);

		/**
		 * @see DataChannelModule#ack(String, int, int)
		 */
		boolean ack(String uid, int id, int flag);

		/**
		 * Runs each command on a single background thread.
		 */
		Native JNI = new Native() {

			// A single thread keeps sends and acks in the order they were called.
			final private ExecutorService executorService = Executors.newSingleThreadExecutor();

			@Override
			public boolean send(final byte[] payload, final int navId, final String uid) {
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						Jni.nDataChannelSendOutOfBand(payload, navId, uid);
					}
				});
				// true means only that the command was queued on the executor, not that native
				// code sent anything. One worker thread runs all commands in the order they were
				// submitted.
				return true;
			}

			@Override
			public boolean send(final byte[] payload, final int navId, final String[] uid) {
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						Jni.nDataChannelSendOutOfBandMulti(payload, navId, uid);
					}
				});
				return true;
			}

			@Override
			public boolean sendInBand(final byte[] payload) {
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						Jni.nDataChannelSendInBand(payload);
					}
				});
				return true;
			}

			@Override
			public boolean ack(final String uid, final int id, final int flag) {
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						Jni.nDataChannelAck(uid, id, flag);
					}
				});
				return true;
			}

		};
	}
}
