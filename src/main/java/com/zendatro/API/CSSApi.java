/*
 * Client for a token-authenticated HTTP service. Public methods build URLs for resource, control,
 * device, account, sync and file-transfer endpoints and hand them to runEngine, which gets a token
 * through TokenIssuer, signs the parameters and sends the request through CSSHttpUtil. Server
 * addresses come from native methods and live in static fields shared by every instance. The index
 * of the host set in use is kept in the "oauth" SharedPreferences, so later instances start on it.
 * Most requests either run synchronously and return a CSSResult, or are queued on HttpAsyncManager
 * and answered through the callback given to registerCallback, which must be set before any async
 * call.
 */
package com.zendatro.API;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zendatro.oauth.MiscUtil;
import com.zendatro.oauth.OAuthUtil;
import com.zendatro.oauth.RsyncUtils;
import com.zendatro.oauth.TokenIssuer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credentials and preferences belong to each instance, but host addresses and the token URL are
 * class-wide. A host switch made by one instance therefore changes the URLs every other instance
 * builds afterwards.
 */
@SuppressLint("UseSparseArrays") public class CSSApi {

    private Activity activity;
    private String apiKey;
    private String apiSecret;
    private String username;
    private String password;
    /**
     * True only for the constructor that takes a username and password; runEngine then refuses to
     * run while either of them is null.
     */
    private boolean needUserName;

    /**
     * Host for the API endpoints. DOWNHOST serves the up and down transfers and GET_TOKEN_HOST
     * serves the token endpoint; all three change together in the switch2Host methods.
     */
    private static String HOST;
    private static String DOWNHOST;
    private static String GET_TOKEN_HOST;

    /**
     * Full token URL derived from GET_TOKEN_HOST by initAddress, so it has to be rebuilt whenever
     * that host changes.
     */
    private static String GEN_TK;
    private static String AUTHORIZE_URL;
    private static String ACCESS_TOKEN_ENDPOINT;
    private static String LOGIN_URL;

    /**
     * Format strings filled with String.format. The first %s is the host in each; for ctrl and res
     * the rest are device type, device id and operation. For example, type "lamp", id "7" and
     * operation "on" give the path ctrl/lamp/7/on on that host.
     */
    private static final String upUrl = "http://%s/up";
    private static final String downUrl = "http://%s/down";
    private static final String ctrlUrl = "http://%s/ctrl/%s/%s/%s";
    private static final String resUrl = "http://%s/res/%s/%s/%s";

    /* The server address */
    private static native String getHost();
    private static native String getDownloadHost();
    private static native String getGenTkHost();

    /* The 2nd server address, tried when the current one fails */
    private static native String getHost2();
    private static native String getDownloadHost2();
    private static native String getGenTkHost2();
    //The 3rd server address
    private static native String getHost3();
    private static native String getDownloadHost3();
    private static native String getGenTkHost3();


    static {
        // Loads the native library before any native getter is called, then starts on the first
        // host set; constructors may move to another set from saved preferences.
        System.loadLibrary("csssdk_general");
        HOST = getHost();
        DOWNHOST = getDownloadHost();
        GET_TOKEN_HOST = getGenTkHost();
        initAddress();
    }

    private static void initAddress() {
        GEN_TK = "http://" + GET_TOKEN_HOST + "/gen_tk";
    }

    /**
     * The "oauth" preferences file. It holds the saved host index and the sync timestamps per
     * file, and is handed to the crash handler and TokenIssuer.
     */
    protected SharedPreferences mSharedPreferences;

    public CSSApi(Activity activity, String apiKey, String apiSecret) {
        this.activity = activity;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.needUserName = false;
        // Must run before gethostNumber, because it is what assigns mSharedPreferences. The saved
        // index then restores the host set last tried, and a missing value means set 1.
        initCrashHandler(activity.getBaseContext());
        if (gethostNumber() == 1) {
            switch2Host1();
        } else if (gethostNumber() == 2) {
            switch2Host2();
        }else if (gethostNumber() == 3) {
            switch2Host3();
        }
    }

    public CSSApi(android.content.Context context, String apiKey, String apiSecret, String username, String password) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.username = username;
        this.password = password;
        this.needUserName = true;
        // As in the other constructor, the preferences are opened first so that the saved host
        // index can be read.
        initCrashHandler(context);
        if (gethostNumber() == 1) {
            switch2Host1();
        } else if (gethostNumber() == 2) {
            switch2Host2();
        }else if (gethostNumber() == 3) {
            switch2Host3();
        }
    }

    /**
     * Receiver for async results. While it is null, runAsync and the async branches of the sync
     * methods only print a stack trace and send nothing.
     */
    private HttpAsyncCallBack asyncInterface;

    private void initCrashHandler(android.content.Context context) {
        mSharedPreferences = context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
        CSSCrashHandler.getInstance().init(context.getApplicationContext(), mSharedPreferences);
    }

    private void setWhichHost(int i) {
        // commit writes synchronously, so the index is stored before the request that follows is
        // sent.
        mSharedPreferences.edit().putInt("whichHost", i).commit();
    }

    private int gethostNumber() {
        return mSharedPreferences.getInt("whichHost", 1);
    }

    /**
     * Sends one request with token refresh and host failover, returning {status, body}. fail_count
     * counts 401 answers from either the token issuer or the server, and the third ends the
     * retries. switchcount counts host changes, and once three are made the next response is
     * returned whatever its status. Example: starting on host 1 with every server answering 500,
     * the request goes to hosts 1, 2, 3 and 1 again, and that fourth 500 is returned.
     */
    private String[] runEngine(String verb, String path, HashMap<String, String> params) {

        //count of retry when resp[0] equals "401"
        int fail_count = 0;
        //max retry of failing
        final int FAIL_MAX = 3;
        //count of try change host when resp[0] != "200"
        int switchcount = 0;
        //max count of try changing
        int switchMax = 3;
        int whichHost = gethostNumber();

        String[] resp = null;

        do {
            // Missing credentials end the loop at once with status 1011, before any token is
            // requested.
            if (needUserName == true && (username == null || password == null)) {
                resp = new String[2];
                resp[0] = "1011";
                resp[1] = "username or password cannot be NULL";
                break;
            }
            TokenIssuer engine = new TokenIssuer(activity, apiKey, apiSecret, username, password,mSharedPreferences);

            // After a 401 the first argument is true, asking getToken for a fresh token rather
            // than one it may have kept.
            String[] token = engine.getToken(fail_count > 0, GEN_TK, AUTHORIZE_URL, ACCESS_TOKEN_ENDPOINT, LOGIN_URL);
            if (token[0].equals("401")) {
                // The previous signature and token are removed so the next packSignature is
                // computed over the caller's own parameters.
                if (params != null) {
                    if (params.containsKey("_sign")) {
                        params.remove("_sign");
                    }
                    if (params.containsKey("_tk")) {
                        params.remove("_tk");
                    }
                }
                fail_count++;
                if (fail_count >= FAIL_MAX) {
                    resp = token;
                    break;
                }
                continue;
            }

            // A token status other than 200 or 401 skips sending and goes straight to the host
            // switch. Once three switches are made, the request is sent with whatever the token
            // call returned.
            if ((switchcount >= switchMax || (switchcount < switchMax && token[0].equals("200")))) {
                // The host index is saved before each send, so it names the host of the last
                // request actually sent.
                setWhichHost(whichHost);
                // When the caller passed a map, params is that same object, so the caller's map
                // now holds _sign and _tk.
                params = packSignature(verb, path, params, token);
                if (verb.equals("GET")) {
                    resp = CSSHttpUtil.httpGet(path, params, null);
                } else {
                    resp = CSSHttpUtil.httpPost(path, params, null);
                }
                Log.e("runEngine  ", resp[0] + " ");
                // A 401 here shares fail_count with token 401s. On the third, it is no longer
                // retried and is treated like any other non-200 status below.
                if (resp[0].equals("401")) {
                    fail_count++;
                    if (params != null) {
                        if (params.containsKey("_sign")) {
                            params.remove("_sign");
                        }
                        if (params.containsKey("_tk")) {
                            params.remove("_tk");
                        }
                    }
                    // once the retries are used up, a 401 is handled like any other failure below
                    if (fail_count < FAIL_MAX) {
                        continue;
                    }
                }

                // A 200, or any status once the switches are used up, ends the loop; other
                // statuses fall through to the next host.
                if ((switchcount >= switchMax || (switchcount < switchMax && resp[0].equals("200")))) {
                    setWhichHost(whichHost);
                    break;
                }
            }
            // The current host is kept so that it can be replaced in the URL by the new one.
            String oldhost = HOST;
            switchcount++;
            // Hosts rotate from 1 to 2, 2 to 3 and 3 back to 1, and each switch changes the
            // class-wide addresses for all instances.
            if(whichHost == 1){
                whichHost = 2;
                switch2Host2();
            }else if(whichHost == 2){
                whichHost = 3;
                switch2Host3();
            }else {
                whichHost = 1;
                switch2Host1();
            }

            // path was built from the old HOST, so its host part is swapped for the new HOST
            // before the next pass.
            path = path.replaceAll(oldhost, HOST);
            Log.e(" oauth ", oldhost + "try to change host " + path + " HOST " + HOST);

        } while (true);
        return resp;
    }

    private HashMap<String, String> packSignature(String verb, String path, HashMap<String, String> params, String[] token) {
        // The signature covers path, verb and params as they are before _sign and _tk are added,
        // so those two keys are not part of what is signed.
        String sign = OAuthUtil.getSignature(path, params, verb, apiKey, apiSecret);
        HashMap<String, String> re = params;
        if (re != null) {
            re.put("_sign", sign);
            re.put("_tk", token[1]);
        } else {
            // A null parameter map still gets a new map, so the signature and token are sent in
            // either case.
            re = new HashMap<String, String>();
            re.put("_sign", sign);
            re.put("_tk", token[1]);
        }
        return re;
    }

    private void runAsync(String op, String verb, String path, HashMap<String, String> params) {
        // Without a registered callback nothing is queued, and the caller gets no result beyond
        // the printed stack trace.
        if (asyncInterface == null) {
            try {
                throw new Exception("HttpAsyncCallBack is not registered");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HttpAsyncManager httpAsyncManager = HttpAsyncManager.getInstance();
            // The runnable calls runEngine on the manager's thread and reports to asyncInterface
            // under the operation name.
            HttpAsyncRunnable requestRunnable = new HttpAsyncRunnable();
            requestRunnable.setParams(op, verb, path, params);
            httpAsyncManager.excuteAsyncAction(requestRunnable);
        }
    }


    /**
     * Must be called before any method is used with isSync false.
     */
    public void registerCallback(HttpAsyncCallBack callback) {
        this.asyncInterface = callback;
    }

    private void uploadExceptions(){
        String exceptions = mSharedPreferences.getString("exceptions","");
        if(exceptions.equals("")){
            return;
        }
    }

    /*
   * GET request to res/device_type/device_id/operation
   * */
    public CSSResult<Integer, String> resource (String device_type, String device_id, String operation, HashMap<String, String> kvs, boolean isSync) {

        // An operation rejected by checkOperation, or a null device id, gives 400 without a
        // request. In sync mode the status is resp[0] as a number, so missing credentials show as
        // 1011. Async mode returns status 0, and the real answer comes through the callback.
        CSSResult<Integer, String> resResult = new CSSResult<Integer, String>();
        if (MiscUtil.checkOperation(operation) == false || device_id == null) {
            resResult.set(400, null);
        } else {
            String url = String.format(resUrl, HOST, device_type, device_id, operation);
            String[] resp;
            if (isSync) {
                resp = runEngine("GET", url, kvs);
                resResult.set(Integer.valueOf(resp[0]), resp[1]);
            } else {
                runAsync(operation, "GET", url, kvs);
                resResult.set(0, "using async function");
            }
        }
        return resResult;
    }

    /*
   * POST request to ctrl/device_type/device_id/operation
   * */
    public CSSResult<Integer, String> control (String device_type, String device_id, String operation, HashMap<String, String> params, boolean isSync) {

        CSSResult<Integer, String> crlResult = new CSSResult<Integer, String>();
        if (MiscUtil.checkOperation(operation) == false || device_id == null) {
            crlResult.set(400, null);
        } else {
            String url = String.format(ctrlUrl, HOST, device_type, device_id, operation);
            String[] resp;
            if (isSync) {
                resp = runEngine("POST", url, params);
                // A null from runEngine makes this method return null instead of a CSSResult.
                if (resp == null) {
                    crlResult = null;
                } else {
                    crlResult.set(Integer.valueOf(resp[0]), resp[1]);
                }
            } else {
                runAsync(operation, "POST", url, params);
                // Async control returns status 0 with a null body, while resource, dev and account
                // put a note in the body.
                crlResult.set(0, null);
            }
        }
        return crlResult;
    }

    /*
   * POST request to dev/operation
   * */
    public CSSResult<Integer, String> dev(String operation, HashMap<String, String> params, boolean isSync) {

        CSSResult<Integer, String> devResult = new CSSResult<Integer, String>();
        // Only the operation is checked here, since this path carries no device type or id.
        if (MiscUtil.checkOperation(operation) == false) {
            devResult.set(400, null);
        } else {
            String url = "http://" + HOST + "/dev/" + operation;
            String[] resp;
            if (isSync) {
                resp = runEngine("POST", url, params);
                devResult.set(Integer.valueOf(resp[0]), resp[1]);
            } else {
                runAsync(operation, "POST", url, params);
                devResult.set(0, "using async function");
            }
        }
        return devResult;
    }


    /*
   * GET request to account/operation
   * */
    public CSSResult<Integer, String> account (String operation, HashMap<String, String> params, boolean isSync) {

        CSSResult<Integer, String> accountResult = new CSSResult<Integer, String>();
        if (MiscUtil.checkOperation(operation) == false) {
            accountResult.set(400, null);
        } else {
            // Same flow as resource but without a device: a GET to account/operation on the
            // current HOST.
            String url = "http://" + HOST + "/account/" + operation;
            String[] resp;
            if (isSync) {
                resp = runEngine("GET", url, params);
                accountResult.set(Integer.valueOf(resp[0]), resp[1]);
            } else {
                runAsync(operation, "GET", url, params);
                accountResult.set(0, "using async function");
            }
        }
        return accountResult;
    }

    /*
   * upLoad Data to represent a file
   * params of input:
   * device_type,device_id
   * fileId: It equals to the string of host uid path .
   * alias: must not be null
   * raw_file: the file data to upload
   * params of output:
   * sync_status
   * */
    public CSSResult<Integer, Boolean> syncToServer(String device_type,String device_id,String fileId,
                                                    String alias,byte[] raw_file,int share, boolean isSync){
        // A null alias gives 404 and false. In async mode, status 0 only means the work was
        // queued; the outcome goes to the callback under "syncTo".
        CSSResult<Integer, Boolean> syncResult = new CSSResult<Integer, Boolean>();
        if(alias == null){
            syncResult.set(404,false);
        }else if(!isSync){
            syncResult.set(0,false);
            if(asyncInterface == null){
                try {
                    throw new Exception("HttpAsyncCallBack is not registered");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                HttpAsyncManager httpAsyncManager = HttpAsyncManager.getInstance();
                RunSyncMethodRunnable requestRunnable = new RunSyncMethodRunnable.Builder(this,this.asyncInterface,"syncTo")
                        .device(device_type, device_id, alias)
                        .fileId(fileId)
                        .rawFile(raw_file)
                        .share(share)
                        .build();
                httpAsyncManager.excuteAsyncAction(requestRunnable);
            }
        }else{

            // Sync mode makes two requests. syncto_req sends the repo and share and is answered
            // with a transfer token and block parameters; afterSyncReq then sends syncto_done with
            // the encoded delta.
            HashMap<String,String> hash = new HashMap<String, String>();
            if(fileId != null && !fileId.equals("")){

                HashMap<String,String> params = new HashMap<String, String>();
                params.put("repo",fileId);
                params.put("share",String.valueOf(share));
                String url = String.format(ctrlUrl, HOST, device_type, device_id,"syncto_req");
                String[] resp = runEngine("POST", url, params);
                Log.e("syncto  "+ resp[0],"");
                afterSyncReq(device_type, device_id, fileId, raw_file, syncResult, hash, resp, alias, share);
            }else{
                // A null or empty fileId gives 400 without a request.
                syncResult.set(400,false);
            }
        }
        return syncResult;
    }

    private void afterSyncReq(String device_type, String device_id, String fileId, byte[] raw_file, CSSResult<Integer, Boolean> syncResult,
                              HashMap<String, String> hash, String[] resp, String alias, int share) {
        // On 200 the body must be JSON with tk, bs, r and md5; the last three go into hash for
        // RsyncUtils.produce_asm in syncToDone. A missing or empty tk, or a body that cannot be
        // parsed, gives 400 without the second request.
        if(resp[0].equals("200")){
            String tk = null;
            if(resp[1] != null){
                try {
                    JSONObject obj = new JSONObject(resp[1]);
                    tk = obj.getString("tk");
                    hash.put("bs",obj.getString("bs"));
                    hash.put("r",obj.getString("r"));
                    hash.put("md5",obj.getString("md5"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(tk != null && !tk.equals("")){
                String status = syncToDone(device_type,device_id,fileId,alias,raw_file,hash,tk,share);
                if(status.equals("200")){
                    syncResult.set(200,true);
                }else{
                    // Any status from syncto_done other than 200 is passed back with false.
                    syncResult.set(Integer.valueOf(status),false);
                }
            }else{
                syncResult.set(400,false);
            }
        }else{
            // A failed syncto_req keeps its own status, and no second request is made.
            syncResult.set(Integer.valueOf(resp[0]),false);
        }
    }


    private String syncToDone(String device_type,String device_id,String fileId,String alias,byte[] raw_file,HashMap<String,String> hashmap,String tk,int share){
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("repo",fileId);
        params.put("token",tk);
        String fs = "";
        // A null raw_file sends an empty fs string instead of an encoded delta.
        if(raw_file != null){
            fs = MiscUtil.encodeBase64(RsyncUtils.produce_asm(raw_file,hashmap));
        }
        params.put("fs",fs);
        params.put("alias",alias);
        params.put("share",String.valueOf(share));
        String url = String.format(ctrlUrl, HOST, device_type, device_id, "syncto_done");
        String[] resp = runEngine("POST", url, params);

        // The "ts" in the reply is stored under "timeStamp" plus fileId, the key syncFromServer
        // reads back. JSON errors are printed, and the status is still returned.
        if(resp[1] != null){
            try {
                JSONObject obj = new JSONObject(resp[1]);
                String timeStamp = obj.getString("ts");
                mSharedPreferences.edit().putString("timeStamp"+fileId,timeStamp).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resp[0];
    }


    /*
   * downLoad Data to synchronize the file
   * params of input:
   * device_type,device_id
   * fileId: It equals to the folder of host uid path
   * raw_file: the local copy of the file, may be null
   * */
    public CSSResult<Integer, byte[]> syncFromServer(String device_type,String device_id,String fileId,
                                                     byte[] raw_file,int share, boolean isSync){
        CSSResult<Integer, byte[]> syncResult = new CSSResult<Integer, byte[]>();
        // Async mode returns status 0 with null data; the rebuilt bytes go to the callback under
        // "syncFrom".
        if(!isSync){
            syncResult.set(0,null);
            if(asyncInterface == null){
                try {
                    throw new Exception("HttpAsyncCallBack is not registered");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                HttpAsyncManager httpAsyncManager = HttpAsyncManager.getInstance();
                RunSyncMethodRunnable requestRunnable = new RunSyncMethodRunnable.Builder(this,this.asyncInterface,"syncFrom")
                        .device(device_type, device_id, null)
                        .fileId(fileId)
                        .rawFile(raw_file)
                        .share(share)
                        .build();
                httpAsyncManager.excuteAsyncAction(requestRunnable);
            }
        }else{

            // A file never passed through syncToDone reads "0" here.
            String timeStamp = mSharedPreferences.getString("timeStamp"+fileId,"0");
            int ts = Integer.valueOf(timeStamp);
            if(fileId != null && !fileId.equals("")){

                // A null local copy is treated as an empty one, so the request describes a
                // zero-length file.
                if(raw_file == null){
                    raw_file = new byte[0];
                }
                // The block size is a third of the local length under integer division: 3000 bytes
                // give 1000, and 2 bytes give 0. generateNewFile gets the same value, so the
                // request and the rebuild split the data alike.
                HashMap<String,String> params = RsyncUtils.gen_hashmap(fileId,raw_file,raw_file.length/3,share);
                String url = String.format(ctrlUrl, HOST, device_type, device_id,"syncfrom_req");
                String[] resp = runEngine("POST", url, params);
                if(resp[0].equals("200")){
                    String fs = null;
                    String repo = null;
                    try {
                        // A 200 body must hold repo and fs; fs is base64 and is decoded before it
                        // is applied to the local bytes.
                        JSONObject obj = new JSONObject(resp[1]);
                        repo = obj.getString("repo");
                        fs = obj.getString("fs");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //the local data combined with the delta in fs gives the new file data
                    byte[] _new = RsyncUtils.generateNewFile(raw_file,MiscUtil.decodeBase64(fs),raw_file.length/3);
                    syncResult.set(Integer.valueOf(resp[0]), _new);
                }else{
                    syncResult.set(Integer.valueOf(resp[0]),null);
                }
            }else{
                // A null or empty fileId gives 404 here, where syncToServer uses 400.
                syncResult.set(404,null);
            }
        }
        return syncResult;
    }

    /**
     * Posts the repo id to sync_from/manifest. Sync mode returns the raw body; async mode returns
     * status 0 and sends the body to the callback under "syncFromManifest".
     */
    private CSSResult<Integer, String> syncFromManifest(String fileid, int share, boolean isSync){
        CSSResult<Integer, String> syncResult = new CSSResult<Integer, String>();
        String url = "http://" + HOST + "/sync_from/manifest";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("repo",fileid);
        if(isSync){
            String[] resp = runEngine("POST",url,params);
            Log.e("resp[0] ",""+ resp[0]);
            syncResult.set(Integer.valueOf(resp[0]), resp[1]);
        }else{
            runAsync("syncFromManifest", "POST", url, params);
            syncResult.set(0, "using async function");
        }
        return syncResult;
    }

    // asks the server for a file transfer token; returns the response body, or null unless the status is 200
    private String getFileToken(String device_type, String deviceid, HashMap<String, String> params) {
        // Goes through resource with operation "file_tk" in sync mode, so it gets the same token
        // refresh and host switching as other requests.
        CSSResult<Integer, String> resource = resource(device_type,deviceid,"file_tk",params,true);
        if (resource.getStatus() == 200) {
            return resource.getResp();
        }
        return null;
    }

    /**uploadFile method
     * @param device_type your device type
     * @param deviceid
     * @param fn file name
     * @param share
     * @param fileBytes the data of file
     * @return the upload response, or null when no file token was obtained*/
    public String[] uploadFile(String device_type, String deviceid, String fn, String share, byte[] fileBytes) {
        // m is "0" for an upload; downloadFile sends "1" and adds the receipt as r.
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("fn", fn);
        params.put("share",share);
        params.put("m","0");
        String[] message = null;
        String token = getFileToken(device_type, deviceid, params);
        if (token == null) {
            return message;
        } else {
            try {
                // The body is JSON, and only its tk value is used as the transfer token.
                JSONObject obj = new JSONObject(token);
                token = obj.getString("tk");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (token == null) {
                return message;
            }
            // Transfers go to DOWNHOST as read at call time, so they follow the host set runEngine
            // last switched to. The file bytes are the POST body, and message[0] carries the
            // status for the caller to check.
            String upUrl = String.format(this.upUrl, DOWNHOST);
            upUrl += "?tk=" + token;
            message = CSSHttpUtil.httpPost(upUrl,fileBytes);
            if (message[0] == null || !message[0].equals(String.valueOf(200))) {
                return message;
            }
        }
        return message;
    }

    /**
     * Asks for a download token with file name, share and receipt, then fetches the bytes from the
     * down endpoint on DOWNHOST; null means no file token was obtained.
     */
    public byte[] downloadFile(String device_type, String deviceid, String receipt, String fn, String share) {
        byte[] message = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fn", fn);
        params.put("share",share);
        params.put("m", "1");
        params.put("r",receipt);
        String token = getFileToken(device_type, deviceid, params);
        if (token == null) {
            return message;
        } else {
            try {
                JSONObject obj = new JSONObject(token);
                token = obj.getString("tk");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (token == null) {
                return null;
            }
            String downUrl = String.format(this.downUrl, DOWNHOST);
            // The receipt is sent twice: in the token request and in the download URL.
            downUrl += "?tk=" + token + "&r=" + receipt;
            message = CSSHttpUtil.httpGet(downUrl);
        }
        return message;
    }

    /**
     * Carries one queued request; setParams must be called before the manager runs it.
     */
    private class HttpAsyncRunnable implements Runnable{
        String op;
        String verb;
        String path;
        HashMap<String, String> queryParam;

        public void setParams(String op, String verb,String path,HashMap<String, String> queryParam){
            this.op = op;
            this.verb = verb;
            this.path = path;
            this.queryParam = queryParam;
        }

        @Override
        public void run() {
            // Runs on the manager's thread. The status string is turned into a number, and op lets
            // the callback tell requests apart.
            String[] resp = runEngine(verb, path, queryParam);
            CSSResult<Integer, String> cssResult = new CSSResult<Integer, String>();
            Log.e("",resp[0] + " ");
            cssResult.set(Integer.valueOf(resp[0]), resp[1]);
            asyncInterface.onGetResult(op,cssResult);
        }
    }

    /**
     * Static, so it can be called without an instance. It opens the same "oauth" preferences, and
     * putString with null removes the "token" key; the saved host index is left as it is.
     */
    public static void clearCache(android.content.Context context){
        SharedPreferences mSharedPreferences = context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString("token",null).commit();
    }

    /**
     * Points all three class-wide addresses at the third host set and rebuilds GEN_TK. The choice
     * is not saved here; runEngine saves the index itself.
     */
    public void switch2Host3(){
        HOST = getHost3();
        DOWNHOST = getDownloadHost3();
        GET_TOKEN_HOST = getGenTkHost3();
        initAddress();

    }

    /**
     * Second host set, with the same steps as switch2Host3.
     */
    public void switch2Host2(){
        HOST = getHost2();
        DOWNHOST = getDownloadHost2();
        GET_TOKEN_HOST = getGenTkHost2();
        initAddress();
    }

    /**
     * First host set, the same one the static initializer loads.
     */
    public void switch2Host1(){
        HOST = getHost();
        DOWNHOST = getDownloadHost();
        GET_TOKEN_HOST = getGenTkHost();
        initAddress();
    }
}
