package standin;

import static standin.CloudHttp.obj;

import standin.CloudData.Account;
import standin.CloudData.Broadcast;
import standin.CloudData.Device;
import standin.CloudData.Invitation;
import standin.CloudData.Member;
import standin.CloudData.Message;
import standin.CloudData.TrialOffer;
import standin.CloudHttp.ApiError;
import standin.CloudHttp.Auth;
import standin.CloudHttp.Call;
import standin.CloudHttp.Router;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the vendor's cloud (see CloudServer): its sharing routes, invitations,
 * trials (offers with their daily UTC window, authority, length and user limit), device messages
 * and broadcasts with their read flags.
 */
final class CloudShareRoutes {

    private final CloudServer s;

    CloudShareRoutes(CloudServer server) {
        this.s = server;
    }

    void register(Router cloud) {
        cloud.add("GET", "/api/invitations", Auth.USER, this::myInvitations);
        cloud.add("GET", "/api/invitations/devices/{id}", Auth.USER, this::deviceInvitations);
        cloud.add("POST", "/api/invitations/devices/{id}/users/{user}", Auth.USER, this::invite);
        cloud.add("PUT", "/api/invitations/devices/{id}/users/{user}", Auth.USER, this::accept);
        cloud.add("DELETE", "/api/invitations/devices/{id}/users/{user}", Auth.USER, this::dropInvitation);

        cloud.add("GET", "/api/trials/devices", Auth.USER, this::listTrials);
        cloud.add("GET", "/api/trials/devices/{id}:share", Auth.USER, this::getOffer);
        cloud.add("POST", "/api/trials/devices/{id}:share", Auth.USER, this::offer);
        cloud.add("DELETE", "/api/trials/devices/{id}:share", Auth.USER, this::withdraw);
        cloud.add("POST", "/api/trials/devices/{id}:trial", Auth.USER, this::startTrial);
        cloud.add("GET", "/api/trials/devices/{id}", Auth.USER, this::trialStatus);

        cloud.add("GET", "/api/messages", Auth.USER, this::listMessages);
        cloud.add("PUT", "/api/messages", Auth.USER, this::markMessages);
        cloud.add("DELETE", "/api/messages", Auth.USER, this::deleteMessages);
        cloud.add("GET", "/api/messages/broadcasts", Auth.USER, this::listBroadcasts);
        cloud.add("PUT", "/api/messages/broadcasts", Auth.USER, this::markBroadcasts);
        cloud.add("DELETE", "/api/messages/broadcasts", Auth.USER, this::deleteBroadcasts);
        cloud.add("PUT", "/api/messages/broadcasts/{id}", Auth.USER, this::markBroadcast);
        cloud.add("PUT", "/api/messages/{id}", Auth.USER, this::markMessage);
    }

    // ---------------------------------------------------------------- invitations

    private Map<String, Object> invitationJson(Invitation invitation) {
        Device device = s.devices.get(invitation.deviceId);
        Account owner = device == null || device.ownerId == null ? null : s.accounts.get(device.ownerId);
        Account invitee = s.accounts.get(invitation.inviteeId);
        return obj("device_id", invitation.deviceId,
                "device_name", device == null ? null : device.name,
                "device_manufacturer_id", device == null ? 0 : device.manufacturerId,
                "device_model_id", device == null ? 0 : device.modelId,
                "device_owner_id", owner == null ? null : owner.id,
                "device_owner_name", owner == null ? null : CloudServer.displayName(owner),
                "invitee_id", invitation.inviteeId,
                "invitee_name", invitee == null ? null : CloudServer.displayName(invitee),
                "status", invitation.status,
                "created", CloudServer.iso(invitation.created),
                "last_updated", CloudServer.iso(invitation.lastUpdated));
    }

    /** A status filter of comma-separated values; empty means every status. */
    private static Set<String> statuses(String value) {
        Set<String> out = new HashSet<>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim().toUpperCase());
                }
            }
        }
        return out;
    }

    private Map<String, Object> invitationList(List<Invitation> list, String status) {
        Set<String> wanted = statuses(status);
        List<Object> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            Invitation invitation = list.get(i);
            if (wanted.isEmpty() || wanted.contains(invitation.status)) {
                out.add(invitationJson(invitation));
            }
        }
        return obj("invitations", out);
    }

    /** The invitations the caller received, newest first. */
    private void myInvitations(Call call) {
        Account me = s.me(call);
        List<Invitation> mine = new ArrayList<>();
        for (Invitation invitation : s.invitations) {
            if (invitation.inviteeId.equals(me.id) && s.devices.containsKey(invitation.deviceId)) {
                mine.add(invitation);
            }
        }
        call.json(invitationList(mine, call.query("status")));
    }

    /** The invitations of a device, for its owner. */
    private void deviceInvitations(Call call) {
        Device device = s.requireDevice(call.param("id"));
        s.requireOwner(device, s.me(call));
        List<Invitation> of = new ArrayList<>();
        for (Invitation invitation : s.invitations) {
            if (invitation.deviceId.equals(device.id)) {
                of.add(invitation);
            }
        }
        call.json(invitationList(of, call.query("status")));
    }

    private Invitation invitation(String deviceId, String userId) {
        for (int i = s.invitations.size() - 1; i >= 0; i--) {
            Invitation invitation = s.invitations.get(i);
            if (invitation.deviceId.equals(deviceId) && invitation.inviteeId.equals(userId)) {
                return invitation;
            }
        }
        return null;
    }

    /** The owner invites a user; a user already sharing or invited gets code 12400. */
    private void invite(Call call) {
        Device device = s.requireDevice(call.param("id"));
        s.requireOwner(device, s.me(call));
        Account invitee = s.accounts.get(call.param("user"));
        if (invitee == null) {
            throw ApiError.notFound(1400, "User " + call.param("user") + " not found");
        }
        Member member = device.members.get(invitee.id);
        Invitation pending = invitation(device.id, invitee.id);
        if ((member != null && !member.trial) || (pending != null && "INVITED".equals(pending.status))) {
            throw ApiError.badRequest(12400, "Device " + device.id + " is already shared with user " + invitee.id);
        }
        if (pending != null) {
            s.invitations.remove(pending);
        }
        Invitation invitation = new Invitation();
        invitation.deviceId = device.id;
        invitation.inviteeId = invitee.id;
        invitation.status = "INVITED";
        invitation.created = s.now();
        invitation.lastUpdated = invitation.created;
        s.invitations.add(invitation);
        call.empty(201);
    }

    /** The invitee accepts and becomes a user of the device (a trial of it ends). */
    private void accept(Call call) {
        Account me = s.me(call);
        if (!me.id.equals(call.param("user"))) {
            throw ApiError.forbidden("Only the invitee can accept an invitation");
        }
        Device device = s.requireDevice(call.param("id"));
        Invitation invitation = invitation(device.id, me.id);
        if (invitation == null || !"INVITED".equals(invitation.status)) {
            throw ApiError.notFound(0, "No open invitation to device " + device.id);
        }
        invitation.status = "ACCEPTED";
        invitation.lastUpdated = s.now();
        s.addMember(device, me.id, false, null, 0);
        call.empty(200);
    }

    /** The invitee rejects (REJECTED), or the owner withdraws (DISMISSED, ending an accepted share). */
    private void dropInvitation(Call call) {
        Account me = s.me(call);
        Device device = s.requireDevice(call.param("id"));
        String userId = call.param("user");
        boolean owner = me.id.equals(device.ownerId);
        if (!owner && !me.id.equals(userId)) {
            throw ApiError.forbidden("Only the owner or the invitee can drop an invitation");
        }
        Invitation invitation = invitation(device.id, userId);
        if (invitation == null || !("INVITED".equals(invitation.status) || "ACCEPTED".equals(invitation.status))) {
            throw ApiError.notFound(0, "No invitation of user " + userId + " to device " + device.id);
        }
        if (owner && !me.id.equals(userId)) {
            if ("ACCEPTED".equals(invitation.status)) {
                Member member = device.members.get(userId);
                if (member != null && !member.trial) {
                    s.removeMember(device, userId);
                }
            }
            invitation.status = "DISMISSED";
        } else {
            if (!"INVITED".equals(invitation.status)) {
                throw ApiError.notFound(0, "No open invitation to device " + device.id);
            }
            invitation.status = "REJECTED";
        }
        invitation.lastUpdated = s.now();
        call.empty(200);
    }

    // ---------------------------------------------------------------- trials

    private int activeTrials(Device device) {
        int count = 0;
        for (Member member : device.members.values()) {
            if (member.trial && !s.expired(member)) {
                count++;
            }
        }
        return count;
    }

    private Map<String, Object> offerJson(TrialOffer offer) {
        return obj("start_minute_of_day", offer.startMinute, "end_minute_of_day", offer.endMinute,
                "expiration_in_minutes", offer.expirationMinutes, "max_trial_users", offer.maxUsers,
                "authorities", new ArrayList<>(offer.authorities));
    }

    /** Devices on offer for trial, other than the caller's own and those the caller shares. */
    private void listTrials(Call call) {
        Account me = s.me(call);
        List<Object> list = new ArrayList<>();
        for (Device device : s.devices.values()) {
            TrialOffer offer = device.trialOffer;
            Member member = device.members.get(me.id);
            if (offer == null || device.ownerId == null || (member != null && !member.trial)) {
                continue;
            }
            Account owner = s.accounts.get(device.ownerId);
            Map<String, Object> item = obj("device_id", device.id, "device_name", device.name,
                    "manufacturer_id", device.manufacturerId, "model_id", device.modelId,
                    "manufacturer", device.manufacturer, "model", device.model,
                    "owner_id", device.ownerId, "owner_display_name", owner == null ? null : CloudServer.displayName(owner),
                    "current_trial_users", activeTrials(device),
                    "properties", obj("color", device.properties.get("color")));
            item.putAll(offerJson(offer));
            list.add(item);
        }
        call.json(list);
    }

    private void trialStatus(Call call) {
        Device device = s.requireDevice(call.param("id"));
        Member member = device.members.get(s.me(call).id);
        Map<String, Object> json = obj("is_device_user", member != null,
                "is_trial", member != null && member.trial,
                "is_expired", member != null && s.expired(member));
        if (member != null && member.trial) {
            json.put("expiration", CloudServer.iso(member.expires));
            json.put("authorities", List.of(member.authority));
        }
        call.json(json);
    }

    /** The owner's trial offer; an empty object when the device is not offered. */
    private void getOffer(Call call) {
        Device device = s.requireDevice(call.param("id"));
        s.requireOwner(device, s.me(call));
        call.json(device.trialOffer == null ? obj() : offerJson(device.trialOffer));
    }

    private void offer(Call call) {
        Device device = s.requireDevice(call.param("id"));
        s.requireOwner(device, s.me(call));
        if (device.trialOffer != null) {
            throw ApiError.badRequest(400, "Device " + device.id + " is already offered for trial");
        }
        Map<String, Object> body = call.jsonBody();
        Integer start = CloudHttp.integer(body, "start_minute_of_day");
        Integer end = CloudHttp.integer(body, "end_minute_of_day");
        Integer expiration = CloudHttp.integer(body, "expiration_in_minutes");
        Integer maxUsers = CloudHttp.integer(body, "max_trial_users");
        List<String> authorities = CloudHttp.strings(body, "authorities");
        if (start == null || end == null || start < 0 || start >= 1440 || end < 0 || end >= 1440) {
            throw ApiError.badRequest(400, "start_minute_of_day and end_minute_of_day must be 0..1439");
        }
        if (expiration == null || expiration <= 0 || maxUsers == null || maxUsers <= 0) {
            throw ApiError.badRequest(400, "expiration_in_minutes and max_trial_users must be positive");
        }
        if (authorities == null || authorities.isEmpty()) {
            throw ApiError.badRequest(400, "authorities are required");
        }
        for (String authority : authorities) {
            if (!"VIEW".equals(authority) && !"OPERATE".equals(authority)) {
                throw ApiError.badRequest(400, "Unknown authority " + authority);
            }
        }
        TrialOffer offer = new TrialOffer();
        offer.startMinute = start;
        offer.endMinute = end;
        offer.expirationMinutes = expiration;
        offer.maxUsers = maxUsers;
        offer.authorities = new ArrayList<>(authorities);
        offer.created = s.now();
        device.trialOffer = offer;
        call.empty(201);
    }

    /** Ends the offer; trials already running last until they expire. */
    private void withdraw(Call call) {
        Device device = s.requireDevice(call.param("id"));
        s.requireOwner(device, s.me(call));
        if (device.trialOffer == null) {
            throw ApiError.badRequest(400, "Device " + device.id + " is not offered for trial");
        }
        device.trialOffer = null;
        call.empty(200);
    }

    /**
     * The caller tries a device: inside its daily window and under its user limit, for the
     * offer's length, with its first authority. An expired trial of it may be taken again.
     */
    private void startTrial(Call call) {
        Account me = s.me(call);
        Device device = s.requireDevice(call.param("id"));
        TrialOffer offer = device.trialOffer;
        if (offer == null) {
            throw ApiError.notFound(4404, "Device " + device.id + " is not offered for trial");
        }
        Member member = device.members.get(me.id);
        if (member != null && !member.trial) {
            throw ApiError.badRequest(400, "User " + me.id + " already uses device " + device.id);
        }
        if (member != null && !s.expired(member)) {
            throw ApiError.badRequest(400, "User " + me.id + " is already trying device " + device.id);
        }
        int minute = Instant.ofEpochMilli(s.now()).atZone(ZoneOffset.UTC).toLocalTime().toSecondOfDay() / 60;
        boolean inWindow = offer.startMinute <= offer.endMinute
                ? minute >= offer.startMinute && minute < offer.endMinute
                : minute >= offer.startMinute || minute < offer.endMinute;
        if (!inWindow) {
            throw ApiError.badRequest(400, "Device " + device.name + " is not allowed to trial at current time");
        }
        if (activeTrials(device) >= offer.maxUsers) {
            throw ApiError.badRequest(400, "Device " + device.name + " has reached its limit of " + offer.maxUsers + " trial users");
        }
        s.addMember(device, me.id, true, offer.authorities.get(0), s.now() + offer.expirationMinutes * CloudServer.MINUTE);
        call.empty(200);
    }

    // ---------------------------------------------------------------- messages and broadcasts

    private Map<String, Object> messageJson(long id, String title, String shortDesc, String content, long created, boolean read) {
        return obj("id", id, "title", title, "short_desc", shortDesc, "content", content,
                "created", CloudServer.iso(created), "read", read);
    }

    private void listMessages(Call call) {
        Account me = s.me(call);
        List<Object> list = new ArrayList<>();
        for (int i = s.messages.size() - 1; i >= 0; i--) {
            Message message = s.messages.get(i);
            if (message.userId.equals(me.id)) {
                list.add(messageJson(message.id, message.title, message.shortDesc, message.content, message.created, message.read));
            }
        }
        call.json(CloudServer.page(list, call.queryInt("page", 0), call.queryInt("size", 20), null));
    }

    private boolean reaches(Broadcast broadcast, Account me, String appName) {
        return !broadcast.deletedBy.contains(me.id)
                && (broadcast.appName == null || appName == null || appName.isEmpty() || broadcast.appName.equals(appName));
    }

    private void listBroadcasts(Call call) {
        Account me = s.me(call);
        List<Object> list = new ArrayList<>();
        for (int i = s.broadcasts.size() - 1; i >= 0; i--) {
            Broadcast broadcast = s.broadcasts.get(i);
            if (reaches(broadcast, me, call.query("app_name"))) {
                list.add(messageJson(broadcast.id, broadcast.title, broadcast.shortDesc, broadcast.content,
                        broadcast.created, broadcast.readBy.contains(me.id)));
            }
        }
        call.json(CloudServer.page(list, call.queryInt("page", 0), call.queryInt("size", 20), null));
    }

    private Message message(Account me, long id) {
        for (Message message : s.messages) {
            if (message.id == id && message.userId.equals(me.id)) {
                return message;
            }
        }
        return null;
    }

    private Broadcast broadcast(Account me, long id) {
        for (Broadcast broadcast : s.broadcasts) {
            if (broadcast.id == id && !broadcast.deletedBy.contains(me.id)) {
                return broadcast;
            }
        }
        return null;
    }

    private static long id(Call call) {
        try {
            return Long.parseLong(call.param("id"));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(400, "Not a message id: " + call.param("id"));
        }
    }

    private static boolean readFlag(Call call) {
        String read = call.query("read");
        if (read == null || read.isEmpty()) {
            throw ApiError.badRequest(400, "Parameter read is required");
        }
        return Boolean.parseBoolean(read);
    }

    private void markMessage(Call call) {
        Message message = message(s.me(call), id(call));
        if (message == null) {
            throw ApiError.notFound(0, "Message " + call.param("id") + " not found");
        }
        message.read = readFlag(call);
        call.empty(200);
    }

    private void markBroadcast(Call call) {
        Account me = s.me(call);
        Broadcast broadcast = broadcast(me, id(call));
        if (broadcast == null) {
            throw ApiError.notFound(0, "Broadcast " + call.param("id") + " not found");
        }
        if (readFlag(call)) {
            broadcast.readBy.add(me.id);
        } else {
            broadcast.readBy.remove(me.id);
        }
        call.empty(200);
    }

    /** {read:[ids], unread:[ids]}; ids that are not the caller's are passed over. */
    private void markMessages(Call call) {
        Account me = s.me(call);
        Map<String, Object> body = call.jsonBody();
        for (long id : CloudHttp.longs(body, "read")) {
            Message message = message(me, id);
            if (message != null) {
                message.read = true;
            }
        }
        for (long id : CloudHttp.longs(body, "unread")) {
            Message message = message(me, id);
            if (message != null) {
                message.read = false;
            }
        }
        call.empty(200);
    }

    private void markBroadcasts(Call call) {
        Account me = s.me(call);
        Map<String, Object> body = call.jsonBody();
        for (long id : CloudHttp.longs(body, "read")) {
            Broadcast broadcast = broadcast(me, id);
            if (broadcast != null) {
                broadcast.readBy.add(me.id);
            }
        }
        for (long id : CloudHttp.longs(body, "unread")) {
            Broadcast broadcast = broadcast(me, id);
            if (broadcast != null) {
                broadcast.readBy.remove(me.id);
            }
        }
        call.empty(200);
    }

    private void deleteMessages(Call call) {
        Account me = s.me(call);
        List<Long> ids = CloudHttp.longs(call.jsonBody(), "messages");
        s.messages.removeIf(message -> message.userId.equals(me.id) && ids.contains(message.id));
        call.empty(200);
    }

    private void deleteBroadcasts(Call call) {
        Account me = s.me(call);
        for (long id : CloudHttp.longs(call.jsonBody(), "broadcasts")) {
            Broadcast broadcast = broadcast(me, id);
            if (broadcast != null) {
                broadcast.deletedBy.add(me.id);
            }
        }
        call.empty(200);
    }
}
