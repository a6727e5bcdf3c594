package com.dorrinia.android.robohome.message;

import app.cloud.CloudClient;
import app.net.http.ApiException;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.message.BroadcastMessageMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageMoshi;
import com.dorrinia.android.cloudservice.moshi.sharedevice.ShareDeviceMoshi;
import com.dorrinia.android.mqttservice.messages.NotificationSystemEventParamMoshi;
import com.dorrinia.android.robohome.event.NotificationEvent;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.views.sharedevice.ShareDeviceViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTimeComparator;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Single cache for inbox messages, history, share invitations and received system events, with
 * their selection lists and unread flags. Changes are reported through one MessageListener.
 */
public class MessageManager {

    private List<MessageMoshi> messages = new ArrayList<>();
    private List<MessageMoshi> historyMessages = new ArrayList<>();
    private ArrayList<Long> historySelectedIds = new ArrayList<>();
    private ArrayList<Long> messageSelectedIds = new ArrayList<>();
    private int messageTotal = 0;
    private int historyTotal = 0;

    private List<ShareDeviceMoshi.InvitationsBean> invitations = new ArrayList<>();
    private boolean hasPendingInvitations = false;
    private boolean hasUnreadMessages = false;
    private boolean hasUnreadHistory = false;
    private int unreadCount = 0;
    private int historyUnreadCount = 0;
    private int pendingInvitationCount = 0;

    private static volatile MessageManager instance;

    private Long pendingMessageId = null;
    private String pendingTargetType = null;
    private String pendingTargetKey = null;

    private String currentDeviceId = null;
    private List<NotificationSystemEventParamMoshi> systemEvents = new ArrayList<>();
    private long lastRefreshTime;

    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    private MessageManager() {
    }

    public List<MessageMoshi> getMessages() {
        return messages;
    }

    public List<ShareDeviceMoshi.InvitationsBean> getInvitations() {
        return invitations;
    }


    /**
     * Counts invitations whose upper-cased status equals INVITED_STATUS and stores the result in
     * pendingInvitationCount. Each status must be non-null.
     */
    public int countPendingInvitations(){
        pendingInvitationCount = 0;
        if(invitations == null || invitations.size() == 0){
            return pendingInvitationCount;
        }
        for(ShareDeviceMoshi.InvitationsBean invitation:invitations){
            if(ShareDeviceViewModel.INVITED_STATUS.equals(invitation.status.toUpperCase(java.util.Locale.ROOT))){
                pendingInvitationCount++;
            }
        }
        return pendingInvitationCount;
    }

    public String getCurrentDeviceId() {
        return currentDeviceId;
    }

    /**
     * Each of the three updates calls onUnreadChanged, so the listener hears three times, and the
     * last call carries all current flags.
     */
    public void refreshUnreadState(){
        updateHistoryUnread(historyMessages);
        updateUnread(messages);
        updateInvitationState();
    }

    /**
     * Throttle: returns true on the first call, then at most once per 10 000 ms, and each true
     * restarts the window. Calls at 0 s, 4 s and 11 s give true, false, true.
     */
    public boolean shouldRefresh(){
        if (lastRefreshTime == 0){
            lastRefreshTime = System.currentTimeMillis();
            return true;
        }else if (System.currentTimeMillis() - lastRefreshTime > 10000){
            lastRefreshTime = System.currentTimeMillis();
            return true;
        }else{
            return false;
        }
    }

    /**
     * Recomputes only the invitation flag. The message and history flags are passed on as last
     * computed.
     */
    public void updateInvitationState(){
        hasPendingInvitations = false;
        if(invitations == null || invitations.size() == 0){
            listener.onUnreadChanged(hasUnreadMessages,hasUnreadHistory,hasPendingInvitations);
            return;
        }
        for(ShareDeviceMoshi.InvitationsBean invitation:invitations){
            if(ShareDeviceViewModel.INVITED_STATUS.equals(invitation.status.toUpperCase(java.util.Locale.ROOT))){
                hasPendingInvitations = true;
            }
        }
        listener.onUnreadChanged(hasUnreadMessages,hasUnreadHistory,hasPendingInvitations);
    }

    public List<MessageMoshi> getHistoryMessages() {
        return historyMessages;
    }

    /**
     * Next page index for 20-item pages, equal to size/20. With 45 loaded of 100 it gives
     * (45+20)/20-1 = 2. Once everything is loaded it returns 0, the same as the first page.
     */
    public int getHistoryNextPage(){
        if (historyMessages.size()<historyTotal){
            return (historyMessages.size()+20)/20-1;
        }else{
            return 0;
        }
    }

    public int getHistoryUnreadCount() {
        return historyUnreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public ArrayList<Long> getHistorySelectedIds() {
        return historySelectedIds;
    }

    public void loadMessages(int page, int limit, String orderBy){
        //read messages
        CloudClient.getInstance().listMessagesPage(page,limit,orderBy)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PageMoshi<MessageMoshi>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            ApiException apiError = ApiException.fromHttpException((HttpException) e);
                            if (apiError != null) {
                                if (apiError.getErrorCode() == 401 || apiError.getErrorCode() == 50006) {
                                    listener.onAuthExpired();
                                }
                            }
                        }
                    }

                    @Override
                    public void onNext(PageMoshi<MessageMoshi> moshis) {
                        // A total of zero empties the list whatever the page.
                        if(moshis.totalElements==0){
                            messages.clear();
                            messageTotal = 0;
                        }else{
                            messageTotal = moshis.totalElements;
                            // Later pages append only items whose id is not already present.
                            if(page>0){
                                for(int i=0;i<moshis.content.size();i++){
                                    MessageMoshi moshi = moshis.content.get(i);
                                    if(!isMessageDuplicate(moshi)){
                                        messages.add(moshi);
                                    }
                                }
                            }else{
                                // Page 0 clears the list and takes the fetched items. A negative
                                // page fills the list only while it is empty and otherwise leaves
                                // it unchanged.
                                if(messages.size()==0 || page == 0){
                                    if(page == 0){
                                        messages.clear();
                                    }
                                    List<MessageMoshi> messageList = new ArrayList<>();
                                    for(int i=0;i<moshis.content.size();i++){
                                        MessageMoshi moshi = moshis.content.get(i);
                                        if(!isMessageDuplicate(moshi)){
                                            messageList.add(moshi);
                                        }
                                    }
                                    messageList.addAll(messages);
                                    messages = messageList;
                                }
                            }
                        }


                        if(pendingTargetType != null){
                            if(pendingMessageId != null && pendingTargetKey != null){
                                for (int i=0;i<messages.size();i++){
                                    if (messages.get(i).id.longValue() == pendingMessageId.longValue()){
                                        BroadcastMessageMoshi broadcastMessageMoshi = MessageManager.getInstance().getMessages().get(i).parseContent(BroadcastMessageMoshi.class);
                                        if(broadcastMessageMoshi != null) {
                                            String broadcastType = broadcastMessageMoshi.getType();
                                            String key = broadcastMessageMoshi.getData();
                                            if(broadcastType != null && key != null) {
                                                EventBus.getDefault().post(new NotificationEvent(broadcastType, key, i));
                                                pendingTargetType = null;
                                                pendingMessageId = null;
                                                pendingTargetKey = null;
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        updateUnread(messages);
                        listener.onDataLoaded();
                    }
                });
    }

    /**
     * Ids are compared through their decimal strings, which matches comparing the long values.
     * getId() must be non-null on both sides.
     */
    private boolean isMessageDuplicate(MessageMoshi moshi){
        for(int i=0;i<messages.size();i++){
            if(Long.toString(messages.get(i).getId().longValue()).equals(Long.toString(moshi.getId().longValue()))){
                return true;
            }
        }
        return false;
    }

    private boolean isHistoryDuplicate(MessageMoshi moshi){
        for(int i=0;i<historyMessages.size();i++){
            if(Long.toString(historyMessages.get(i).getId().longValue()).equals(Long.toString(moshi.getId().longValue()))){
                return true;
            }
        }
        return false;
    }

    public void loadHistoryMessages(int page, int limit, String orderBy){
        //read messages
        CloudClient.getInstance().listMessages(page,limit,orderBy)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PageMoshi<MessageMoshi>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            ApiException apiError = ApiException.fromHttpException((HttpException) e);
                            if (apiError != null) {
                                if (apiError.getErrorCode() == 401 || apiError.getErrorCode() == 50006) {
                                    listener.onAuthExpired();
                                }
                            }
                        }
                    }

                    @Override
                    public void onNext(PageMoshi<MessageMoshi> moshis) {
                        // An empty content list clears history and its total on any page,
                        // including pages past the end.
                        if(moshis.content.size()==0){
                            historyMessages.clear();
                            historyTotal = 0;
                        }else{
                            historyTotal = moshis.totalElements;
                            if(page>0){
                                for(int i=0;i<moshis.content.size();i++){
                                    MessageMoshi moshi = moshis.content.get(i);
                                    if(!isHistoryDuplicate(moshi)){
                                        historyMessages.add(moshi);
                                    }
                                }
                            }else{
                                if(historyMessages.size()==0 || page == 0){
                                    if(page == 0){
                                        historyMessages.clear();
                                    }
                                    List<MessageMoshi> historyMessageList = new ArrayList<>();
                                    for(int i=0;i<moshis.content.size();i++){
                                        MessageMoshi moshi = moshis.content.get(i);
                                        if(!isHistoryDuplicate(moshi)){
                                            historyMessageList.add(moshi);
                                        }
                                    }
                                    historyMessageList.addAll(historyMessages);
                                    historyMessages = historyMessageList;
                                }
                            }
                        }
                        updateHistoryUnread(historyMessages);
                        listener.onDataLoaded();
                    }
                });
    }

    /**
     * Only the first 20 entries are counted. With 30 entries whose unread ones sit at positions 25
     * to 29, the count is 0 and hasUnreadHistory is false.
     */
    private void updateHistoryUnread(List<MessageMoshi> messages){
        historyUnreadCount = 0;
        List<MessageMoshi> tempMessages = messages;
        if(tempMessages.size() > 20){
            tempMessages = messages.subList(0, 20);
        }
        for(int i=0;i<tempMessages.size();i++){
            MessageMoshi moshi = tempMessages.get(i);
            if(!moshi.getRead()){
                historyUnreadCount++;
            }
        }
        if (historyUnreadCount == 0){
            hasUnreadHistory = false;
        }else{
            hasUnreadHistory = true;
        }


        listener.onUnreadChanged(hasUnreadMessages,hasUnreadHistory,hasPendingInvitations);
    }

    /**
     * Same 20-entry window as updateHistoryUnread, applied to the inbox flag.
     */
    private void updateUnread(List<MessageMoshi> messages){
        unreadCount = 0;
        List<MessageMoshi> tempMessages = messages;
        if(tempMessages.size() > 20){
            tempMessages = messages.subList(0, 20);
        }
        for(int i=0;i<tempMessages.size();i++){
            MessageMoshi moshi = tempMessages.get(i);
            if(!moshi.getRead()){
                unreadCount++;
            }
        }
        if (unreadCount == 0){
            hasUnreadMessages = false;
        }else{
            hasUnreadMessages = true;
        }
        listener.onUnreadChanged(hasUnreadMessages,hasUnreadHistory,hasPendingInvitations);
    }

    /**
     * Both directions go through the single-id methods, so each id appears at most once in the
     * selection list.
     */
    public void selectAllMessages(boolean selected){
        if(selected){
            for(int i=0;i<messages.size();i++){
                MessageMoshi moshi = messages.get(i);
                setMessageSelected(moshi.getId(),selected);
            }
        }else{
            for(int i=0;i<messages.size();i++){
                MessageMoshi moshi = messages.get(i);
                clearMessageSelected(moshi.getId());
            }
        }
    }

    public void selectAllHistory(boolean selected){
        if(selected){
            for(int i=0;i<historyMessages.size();i++){
                MessageMoshi moshi = historyMessages.get(i);
                setHistorySelected(moshi.getId(),selected);
            }
        }else{
            for(int i=0;i<historyMessages.size();i++){
                MessageMoshi moshi = historyMessages.get(i);
                clearHistorySelected(moshi.getId());
            }
        }
    }

    public void setHistorySelected(Long id,boolean selected){
        if(selected){
            if(!historySelectedIds.contains(id)){
                historySelectedIds.add(id);
            }
        }else{
            if(historySelectedIds.contains(id)){
                // Passing a Long selects remove(Object), which removes by value. A primitive long
                // argument would pick remove(int) and remove by index instead.
                historySelectedIds.remove(id);
            }
        }
    }

    public void setMessageSelected(Long id,boolean selected){
        if(selected){
            if(!messageSelectedIds.contains(id)){
                messageSelectedIds.add(id);
            }
        }else{
            if(messageSelectedIds.contains(id)){
                messageSelectedIds.remove(id);
            }
        }
    }

    public void clearHistorySelected(Long id){
        if(historySelectedIds.contains(id)){
            historySelectedIds.remove(id);
        }
    }

    public void clearMessageSelected(Long id){
        if(messageSelectedIds.contains(id)){
            messageSelectedIds.remove(id);
        }
    }

    public ArrayList<Long> getMessageSelectedIds() {
        return messageSelectedIds;
    }

    public Observable setInvitationState(String invitationId,String targetState){
        return CloudClient.getInstance().getAvatar(invitationId,targetState).subscribeOn(Schedulers.io());
    }

    public Observable fetchInvitationStatus(String invitationId,String targetState){
        return CloudClient.getInstance().getFileLink(invitationId,targetState);
    }

    public void loadShareInvitations(String uuid){
        CloudClient.getInstance()
                .getShareInfo(uuid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShareDeviceMoshi>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            ApiException apiError = ApiException.fromHttpException((HttpException) e);
                            if (apiError != null) {
                                if (apiError.getErrorCode() == 401 || apiError.getErrorCode() == 50006) {
                                    listener.onAuthExpired();
                                }
                            }
                        }
                    }

                    @Override
                    public void onNext(ShareDeviceMoshi shareDeviceMoshi) {
                        // Rebuilt from scratch on every response. DISMISSED entries are dropped,
                        // and so are repeats of the same deviceId and ownerId pair. For an OEM
                        // brand, only VACUUM devices are kept. status, deviceId and ownerId must
                        // be non-null.
                        invitations.clear();
                        if(shareDeviceMoshi.invitations.size() != 0){
                            for(int i=0;i<shareDeviceMoshi.invitations.size();i++){
                                ShareDeviceMoshi.InvitationsBean bean = shareDeviceMoshi.invitations.get(i);
                                if (!(ShareDeviceViewModel.DISMISSED_STATUS).equals(bean.status.toUpperCase(java.util.Locale.ROOT))) {
                                    if(!isInvitationDuplicate(bean)){
                                        if (BrandConfig.getInstance().isOemBrand()) {
                                            if (DeviceIconCache.getInstance().getDeviceType(bean.manufacturerId, bean.modelId) == DeviceIconCache.DeviceType.VACUUM) {
                                                invitations.add(bean);
                                            }
                                        } else {
                                            invitations.add(bean);
                                        }
                                    }
                                }
                            }
                        }
                        updateInvitationState();
                        listener.onDataLoaded();
                    }
                });
    }

    /**
     * Must be set before any load or update method runs, because those call listener without a
     * null check.
     */
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    private MessageListener listener;

    /**
     * Same 20-item page formula as getHistoryNextPage, applied to the inbox.
     */
    public int getMessageNextPage(){
        if (messages.size()<messageTotal){
            return (messages.size()+20)/20-1;
        }else{
            return 0;
        }
    }

    /**
     * Returns false and keeps the list unchanged when an equal event is already stored.
     */
    public boolean addSystemEvent(NotificationSystemEventParamMoshi notify){
        if(!isSystemEventDuplicate(notify)){
            systemEvents.add(notify);
            return true;
        }else{
            return false;
        }

    }

    private boolean isInvitationDuplicate(ShareDeviceMoshi.InvitationsBean invitation){
        for(int i=0;i<invitations.size();i++){
            if(invitations.get(i).deviceId.equals(invitation.deviceId) && invitations.get(i).ownerId.equals(invitation.ownerId) ){
                return true;
            }
        }
        return false;
    }

    public void setCurrentDeviceId(String currentDeviceId) {
        this.currentDeviceId = currentDeviceId;
    }



    /**
     * Events are equal when type, device id, key and received time all match. Times are compared
     * by DateTimeComparator, so distinct DateTime objects for the same instant count as equal.
     */
    public boolean isSystemEventDuplicate(NotificationSystemEventParamMoshi notify){
        for(int i=0;i<systemEvents.size();i++){
           if(notify.getTypeEnum().equals(systemEvents.get(i).getTypeEnum())
                   && notify.getDeviceId().equals(systemEvents.get(i).getDeviceId())
                   && notify.getKeyEnum().equals(systemEvents.get(i).getKeyEnum())
                   && DateTimeComparator.getInstance().compare(notify.getReceivedAt(),systemEvents.get(i).getReceivedAt())==0){
               return true;
           }
        }
        return false;
    }

    /**
     * onAuthExpired fires for error code 401 or 50006 from any load. Other load errors produce no
     * callback.
     */
    public interface MessageListener{
        void onDataLoaded();
        void onAuthExpired();
        void onUnreadChanged(boolean unreadMessage,boolean unreadHistory,boolean hasShare);

    }
}
