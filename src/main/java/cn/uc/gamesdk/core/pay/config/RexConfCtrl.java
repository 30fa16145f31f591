/*
 * Works out where the SDK's HTML UI lives and which entry URL each UI event or resource node
 * opens. The central step is initUiHtmlEntryConf, which runs under a shared lock. It picks either
 * the stored resource project, kept under the app's private ucgamesdk/ui directory, or the bundled
 * offline project parsed from an asset XML. It records that project's base URL, directory and id
 * in static fields, rebuilds entryUrls from client-API mappings, clientapiForUrl entries and node
 * entries, and then reloads the stat-cost ignore list. getFileInCurrentRexProj and the stat-cost
 * readers rely on those static fields, so they only see the chosen project after that init has
 * run.
 */
package cn.uc.gamesdk.core.pay.config;

import android.os.Environment;
import android.util.Log;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.download.ClientApiNode;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.core.model.rex.RexNode;
import cn.uc.gamesdk.core.model.rex.RexProject;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StreamUtils;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RexConfCtrl {
    private static final String TAG = "UIRexConfCtrl";
    /**
     * The same filter file is first looked up in the current project under conf/, then in the
     * bundled assets under ucgamesdk/config.
     */
    private static final String STAT_COST_FILTER_ASSET_PATH = "ucgamesdk/config/statcost_filter.ini";
    private static final String STAT_COST_FILTER_CONF_PATH = "conf/statcost_filter.ini";
    /**
     * Portrait and landscape variants of the bundled project XML; getInitRexProjXmlName picks one
     * by the current orientation.
     */
    private static final String INIT_REX_PROJ_PATH = "ucgamesdk/config/init_rexproj.xml";
    private static final String INIT_REX_PROJ_LANDSCAPE_PATH = "ucgamesdk/config/init_rexproj_landscape.xml";
    private static final String PROJECT_TAG = "project";
    private static final String NODE_TAG = "node";
    private static final String CLIENT_API_TAG = "clientapi";
    private static final String CLIENT_API_FOR_URL_TAG = "clientapiForUrl";
    private static final String ROOT_DIR_NAME = "ucgamesdk";
    private static final String UI_DIR_NAME = "ui";
    private static final String UI_TEMP_DIR_NAME = "uitemp";
    private static final String HTM_SUFFIX = ".htm";
    private static final String HTML_SUFFIX = ".html";
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final String FILE_PREFIX = "file://";
    private static final int MAP_INITIAL_CAPACITY = 10;
    /**
     * Maps an event code or a node code to the URL to open; both kinds of code share one key
     * space. initUiHtmlEntryConf rebuilds it from scratch, and getEntryUrl reads it, both under
     * lock.
     */
    private static HashMap<String, String> entryUrls = new HashMap(MAP_INITIAL_CAPACITY);

    /**
     * 全局变量，标识当前可用的资源url
     */
    public static String currentRexProjUrl = "";

    /**
     * 当前资源项目的本地目录，使用离线包时为空
     */
    private static String rexProjDir = "";
    /**
     * Id of the project chosen by the last initUiHtmlEntryConf; getFileInCurrentRexProj uses it to
     * find files when the project is served from assets.
     */
    private static String rexProjId = "";
    /**
     * Guards entryUrls and the project fields written during init. The synchronized static methods
     * also hold the class monitor, so this is a second, separate lock.
     */
    private static Object lock = new Object();

    public static String getCurrentRexProjUrl() {
        Logger.debug(TAG, "getCurrentRexProjUrl", "url = " + currentRexProjUrl);
        return currentRexProjUrl;
    }

    /**
     * Returns null when the node has no directory name. When external storage exists and is
     * writable, the path is <external>/ucgamesdk/<gameId>/uitemp/<dirName>. Otherwise it falls
     * back to the app's private files directory without the game id segment, for example
     * <files>/ucgamesdk/uitemp/<dirName>.
     */
    public static String getRexProjTempPath(RexNode rexNode) {
        String result;
        File root = Environment.getExternalStorageDirectory();
        result = StringUtils.isEmpty(rexNode.getDirName()) ? null :
                (root != null && root.canWrite()) ? root.getAbsolutePath() + File.separator
                        + ROOT_DIR_NAME + File.separator + GlobalVars.gameParam.getGameId()  + File.separator
                        + UI_TEMP_DIR_NAME + File.separator + rexNode.getDirName() :
                        ToastUtil.getContext().getFilesDir().getAbsolutePath() + File.separator + ROOT_DIR_NAME + File.separator
                                + UI_TEMP_DIR_NAME + File.separator + rexNode.getDirName();
        return result;
    }

    /**
     * Returns null for any code without an entry, including every code before initUiHtmlEntryConf
     * has filled the map.
     */
    public static synchronized String getEntryUrl(String nodeCode) {
        synchronized (lock) {
            return entryUrls.get(nodeCode);
        }
    }

    /**
     * Joins the UI directory and a relative path; for example "p1" gives <files>/ucgamesdk/ui/p1.
     */
    public static String getUiFilePath(String fileRelPath, boolean makeParentDir) {
        String path = getUiDir(makeParentDir) + File.separator + fileRelPath;
        return path;
    }

    /**
     * Always built under the private files directory of GlobalVars.context, for example
     * <files>/ucgamesdk/ui.
     */
    public static String getUiDir(boolean makeDir) {
        String path = GlobalVars.context.getFilesDir().getAbsolutePath() + File.separator
                + ROOT_DIR_NAME + File.separator + UI_DIR_NAME;
        return path;
    }

    /**
     * 判断资源节点集合是否能支持本地客户端api
     *
     * @param rexNodes 资源节点集合
     * @return true能支持，false不能支持
     */
    public static boolean isRexNodesFitClientApi(ArrayList<RexNode> rexNodes) {
        // The client-API mapping comes from the bundled init XML, not from the candidate nodes, so
        // this asks whether the candidate set still serves every default client API. If parsing
        // fails the map is empty, and the method returns true.
        HashMap<String, ClientApiNode> clientApiNodeMap = getAssetsClientApiNodeMap();
        Set<String> clientApiKeys = clientApiNodeMap.keySet();
        Iterator<String> clientApiNodeIter = clientApiKeys.iterator();

        // 客户端API，以资源节点集合为基准的数据集合
        HashSet<String> clientApiNodeCodes = new HashSet<String>();

        // 客户端api的资源nodeCode验证
        while (clientApiNodeIter.hasNext()) {
            ClientApiNode clientApiNode = clientApiNodeMap.get(clientApiNodeIter.next());
            String nodeCode = clientApiNode.getNodeCode();

            // 以file://或https://开头的节点不需验证
            if(nodeCode.startsWith(FILE_PREFIX) || nodeCode.startsWith(HTTPS_PREFIX)) {
                continue;
            }
            clientApiNodeCodes.add(nodeCode);
        }

        // 资源数据项，以资源节点集合为数据集合
        HashMap<String, RexNode>rexNodeMap;
        HashSet<String> rexNodeCodes = new HashSet<String>();
        int len = rexNodes.size();
        rexNodeMap = new HashMap<String, RexNode>(len);
        // With duplicate codes, the later node replaces the earlier one in rexNodeMap, while the
        // set holds the code once.
        for(RexNode rexNode : rexNodes) {
            String rexNodeCode = rexNode.getCode();
            rexNodeCodes.add(rexNode.getCode());
            rexNodeMap.put(rexNodeCode, rexNode);
        }

        // 如果客户端api配置中的节点代码，在资源节点集合中找不到相对应的节点，也报错
        if (!rexNodeCodes.containsAll(clientApiNodeCodes)) {
            Logger.debug(TAG, "isRexNodesFitClientApi",
                    "资源更新－客户端api资源节点映射关系校验－如果进行更新，将导致节点缺失");
            return false;
        }

        // 客户端api对应的资源入口不能为null，且必须为远程地址或者html、htm文件
        for(String nodeCode : clientApiNodeCodes) {
            // The containsAll check above guarantees that every code here has a map entry, so this
            // lookup finds a node.
            String uri = rexNodeMap.get(nodeCode).getEntry();
            if(uri == null) {
                Logger.debug(TAG, "isRexNodesFitClientApi",
                        "资源更新－客户端api资源节点映射关系校验－节点代码＝(" + nodeCode + ")入口不能为空");
                return false;
            }
            // Accepts a remote URL or an html page. For example, "index.html" passes, while
            // "index.php" and "page.HTML" fail because the checks are case-sensitive.
            if(uri.startsWith(HTTP_PREFIX)
                    || uri.startsWith(HTTPS_PREFIX)
                    || uri.endsWith(HTML_SUFFIX)
                    || uri.endsWith(HTM_SUFFIX)) {
                continue;
            } else {
                Logger.debug(TAG, "isRexNodesFitClientApi",
                        "资源更新－客户端api资源节点映射关系校验－节点代码＝(" + nodeCode + ")入口文件必须以html，htm结尾");
                return false;
            }
        }

        return true;
    }

    /**
     * An unknown option becomes "beta" in debug mode and the empty string otherwise, so only
     * values accepted by isValidRexConfigOption are stored; for example "prod" in release becomes
     * "".
     */
    public static void setRexConfigOption(String newRexConfigOption) {
        if (!isValidRexConfigOption(newRexConfigOption)) {
            if (GlobalVars.debugMode) {
                newRexConfigOption = "beta";
            } else {
                newRexConfigOption = "";
            }
        }

        // A changed option makes getInitRexProjXmlPath select a different asset file, and H5 is
        // marked unavailable here. The flag is left alone when there is no context, but the new
        // option is saved in every case.
        if (!StringUtils.isEqual(SdkPreference.getRexConfigOption(), newRexConfigOption)) {
            Logger.debug(TAG, "setRexConfigOption",
                    "资源配置选项改变，对资源进行重置。(新option=" + newRexConfigOption
                            + ")vs(旧option=" + SdkPreference.getRexConfigOption() + ")");

            if (GlobalVars.context != null) {
                LoginConfig.setH5Available(false);
            }
        }
        // 资源配置判定完成后，保存新的资源配置选项
        SdkPreference.setRexConfigOption(newRexConfigOption);
    }

    // 加载htm配置文件，获取所有的入口html列表
    public static synchronized boolean initUiHtmlEntryConf() {
        Logger.debug(TAG, "initUIHtmlEntryConf", "start...");
        final  String enterFunc = "initUIHtmlEntryConf";
        Logger.trace(TAG, enterFunc, "enter", "");
        HashMap<String, ClientApiNode> clientApiNodeMap = null;
        ArrayList<RexNode> rexNodes = null;

        // Clearing and refilling happen under lock, so getEntryUrl never sees a half-built map.
        // The method returns false only when there is no stored project and the bundled XML cannot
        // be parsed, which leaves entryUrls empty.
        synchronized (lock) {
            entryUrls.clear();
            RexProject rexProject = AccountStores.rexProjectStore().find(LoginConfig.getCurrentRexProjectKey());

            if(rexProject != null) { // 当前存在资源项目
                rexNodes = AccountStores.rexProjectStore().findNodes(rexProject);

                // 默认客户端api
                clientApiNodeMap = getAssetsClientApiNodeMap();
                rexProjDir = getUiFilePath(rexProject.getId(), rexProject.shouldMakeDir());
                currentRexProjUrl = FILE_PREFIX + rexProjDir;
                rexProjId = rexProject.getId();
            } else { // 不存在资源项目，打开离线包
                RexProject rexProjOffline = getAssetsRexProj();
                if (rexProjOffline == null) {
                    Logger.error(TAG, enterFunc, "资源模块－初始化界面配置-失败，初始化资源项目为空");
                    return false;
                }
                rexProjId = rexProjOffline.getId();
                rexNodes = rexProjOffline.getNodes();
                clientApiNodeMap = rexProjOffline.getClientApiNodeMap();
                currentRexProjUrl =  "file:///android_asset/" + getAssetsRexProjDir(rexProjOffline.getId());
                rexProjDir = "";
            }
            // Lookup from node code to its declared entry, used to resolve each client API's
            // nodeCode; with a duplicate code, the last entry wins.
            HashMap<String,String> rexNodeUrlMap = new HashMap<String,String>();
            if (rexNodes != null) {
                for (RexNode node : rexNodes) {
                    String nodeCode = node.getCode();
                    String nodeUri  = node.getEntry();
                    rexNodeUrlMap.put(nodeCode, nodeUri);
                }
            }

            // 加载clientapi中的Url列表
            for(String eventCode : clientApiNodeMap.keySet()) {
                ClientApiNode node = clientApiNodeMap.get(eventCode);
                String nodeCode = node.getNodeCode();
                String url = rexNodeUrlMap.get(nodeCode);
                String extension = node.getExtension();
                // A client API whose node is absent or has an empty entry gets no URL from this
                // pass.
                if (!StringUtils.isEmpty(url)) {
                    String lowercaseUrl = url.toLowerCase();
                    if (lowercaseUrl.startsWith(HTTP_PREFIX) || lowercaseUrl.startsWith(HTTPS_PREFIX)
                            || lowercaseUrl.startsWith(FILE_PREFIX)) {
                        entryUrls.put(eventCode, url
                                + extension);
                        continue;
                    } else if (url != null) {
                        // replace removes every "./", not only the leading one; for example
                        // "./a/./b.html" becomes "a/b.html".
                        if (url.startsWith("./")) {
                            url = url.replace("./", "");
                        }
                    } else {
                        continue;
                    }
                    entryUrls.put(eventCode, currentRexProjUrl
                            + File.separator + nodeCode
                            + File.separator + url
                            + extension);
                }
            }
            // clientapiForUrl entries are added after the client-API pass, so an event code listed
            // in both keeps the clientapiForUrl URL.
            initClientApiForUrl();

            // 已配置的入口优先，其余资源节点使用自身的入口
            if (rexNodes != null) {
                // Because node codes share keys with event codes, a node whose code equals an
                // already mapped event keeps that event's URL.
                for (RexNode node : rexNodes) {
                    String nodeCode = node.getCode();
                    String url = node.getEntry();
                    if (entryUrls.containsKey(nodeCode)) {
                    } else {

                        if (StringUtils.isNotEmpty(url) == false) {
                            continue;
                        }
                        if (!url.startsWith(HTTP_PREFIX) && !url.startsWith(HTTPS_PREFIX)) {
                            url = currentRexProjUrl + File.separator
                                    + nodeCode + File.separator + url;
                        }

                        entryUrls.put(nodeCode, url);
                    }
                }
            }

            // 加载关键环节统计忽略列表
            loadUnUploadBizs();
        }
        Logger.trace(TAG, enterFunc, "cost", "");
        Logger.debug(TAG, "initUIHtmlEntryConf", "finish");
        return true;
    }

    // 获取关键环节打点统计配置文件流，优先使用更新后的资源，否则使用asset中的默认配置
    public static InputStream getStatCostFilterStream() {
        InputStream statCostFilterInputStream = null;

        //如果资源更新目录中存在关键黑名单文件，则优先使用资源更新目录中的文件
        try {
            // In asset mode this opens <asset project dir>/conf/statcost_filter.ini, and on disk
            // rexProjDir/conf/statcost_filter.ini. Any IOException, including a missing file,
            // falls back to the bundled default.
            statCostFilterInputStream = getFileInCurrentRexProj(STAT_COST_FILTER_CONF_PATH);

        } catch (IOException e) {
            Log.w("Logger", "更新资源中无statcost_filter.ini文件");
            try {
                // If this also fails, the method returns null, so callers must handle a null
                // stream.
                statCostFilterInputStream = ToastUtil.openAsset(STAT_COST_FILTER_ASSET_PATH);
            } catch (Exception e3) {
                Log.w("Logger", "statcost_filter.ini在asset默认配置中找不到");
            }
        }
        return statCostFilterInputStream;
    }

    /**
     * 根据相对路径，获取当前资源项目下的文件
     */
    public static InputStream getFileInCurrentRexProj(String relPath) throws IOException {
        InputStream inputStream = null;
        // The mode is chosen by the URL prefix set during init: asset mode uses rexProjId, disk
        // mode uses rexProjDir. The caller owns the returned stream and must close it.
        if (currentRexProjUrl.startsWith("file:///android_asset")) {
            String path = getAssetsRexProjDir(rexProjId)
                    + File.separator + relPath;
            Logger.debug(TAG, "getFileInCurrentRexProj", "path = assets目录路径：" + path);
            inputStream = ToastUtil.openAsset(path);
        } else {
            String path = rexProjDir
                    + File.separator + relPath;
            Logger.debug(TAG, "getFileInCurrentRexProj", "path = " + path);
            File inputFile = new File(path);
            // A missing file throws FileNotFoundException, which is an IOException, to the caller.
            inputStream = new FileInputStream(inputFile);
        }

        return inputStream;
    }

    /**
     * 读取资源模块中的默认RexProj
     */
    public static RexProject getAssetsRexProj() {
        InputStream inputStream = null;
        HashMap<String, ClientApiNode> clientApiNodeMap = new HashMap<String, ClientApiNode>();
        ArrayList<RexNode> rexNodes = new ArrayList<RexNode>();

        RexProject project = null;
        try {
            // Attributes are read by position, not by name, so the XML must keep its order.
            // Project id is at index 0 and version at index 2. Node code, name and entry are at 0
            // to 2, and clientapi eventCode, nodeCode and extension are at 0 to 2.
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setValidating(false);
            XmlPullParser parser = xmlPullParserFactory.newPullParser();
            inputStream = ToastUtil.openAsset(getInitRexProjXmlPath());
            parser.setInput(inputStream, null);

            project = new RexProject();
            // 解析对应的属性
            do {
                // Each next() call moves one event forward; only start tags are inspected, and the
                // loop ends at END_DOCUMENT.
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                // 项目节点初始化
                if (eventType == XmlPullParser.START_TAG
                        && PROJECT_TAG.equals(parser.getName())) {
                    project.setId(parser.getAttributeValue(0));
                    project.setVersion(parser.getAttributeValue(2));
                }

                // 处理节点
                if (eventType == XmlPullParser.START_TAG
                        && NODE_TAG.equals(parser.getName())) {
                    RexNode rexNode = new RexNode();
                    rexNode.setCode(parser.getAttributeValue(0));
                    rexNode.setName(parser.getAttributeValue(1));
                    rexNode.setEntry(parser.getAttributeValue(2));
                    rexNodes.add(rexNode);
                }

                // 客户端API节点
                if (eventType == XmlPullParser.START_TAG
                        && CLIENT_API_TAG.equals(parser.getName())) {
                    String eventCode = parser.getAttributeValue(0);
                    ClientApiNode node =  new ClientApiNode();
                    node.setEventCode(eventCode);
                    node.setNodeCode(parser.getAttributeValue(1));
                    node.setExtension(parser.getAttributeValue(2));
                    // A repeated eventCode replaces the earlier entry.
                    clientApiNodeMap.put(eventCode, node);
                }
            } while (true);
            project.setNodes(rexNodes);
            project.setClientApiNodeMap(clientApiNodeMap);
        } catch (XmlPullParserException e) {
            Logger.log(TAG, "getAssetsRexProj", "INNER", "读取init_rexproj.xml文件错误", e, 2, AppConfig.moduleVersion);
            // A parse or read error returns null rather than a partial project; the stream is
            // closed in finally either way.
            return null;
        } catch (IOException e) {
            Logger.log(TAG, "getAssetsRexProj", "INNER", "读取init_rexproj.xml文件错误", e, 2, AppConfig.moduleVersion);
            return null;
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }

        return project;
    }

    /**
     * Reads the whole file as text and closes the stream even when reading throws; an IOException
     * from opening reaches the caller.
     */
    public static String readFileInCurrentRexProj (String relPath) throws IOException {
        InputStream inputStream = null;
        String text = "";
        try {
            inputStream = getFileInCurrentRexProj(relPath);
           text = StreamUtils.readString(inputStream);
        } finally {

            StreamUtils.closeQuietly(inputStream);
        }
        return text;
    }

    /**
     * 获得默认资源项目在ucgamesdk/ui目录下的资源路径
     */
    public static String getAssetsRexProjDir(String rexProjId) {
        // For example id "p1" gives ucgamesdk/ui/p1 (with the platform separator), a path relative
        // to the APK assets.
        return ROOT_DIR_NAME + File.separator + UI_DIR_NAME + File.separator
                + rexProjId;
    }

    /**
     * Parses the same asset XML as getAssetsRexProj but keeps only clientapi tags. On an error it
     * logs and returns whatever was collected before the failure, which may be empty but is never
     * null.
     */
    public static HashMap<String, ClientApiNode> getAssetsClientApiNodeMap() {
        InputStream inputStream = null;
        HashMap<String, ClientApiNode> clientApiNodeMap = new HashMap<String, ClientApiNode>();

        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setValidating(false);
            XmlPullParser parser = xmlPullParserFactory.newPullParser();
            inputStream = ToastUtil.openAsset(getInitRexProjXmlPath());
            parser.setInput(inputStream, null);
            // 解析对应的属性
            do {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                // 客户端API节点
                if (eventType == XmlPullParser.START_TAG
                        && CLIENT_API_TAG.equals(parser.getName())) {
                    String eventCode = parser.getAttributeValue(0);

                    ClientApiNode node = new ClientApiNode();
                    node.setEventCode(eventCode);
                    node.setNodeCode(parser.getAttributeValue(1));
                    node.setExtension(parser.getAttributeValue(2));
                    clientApiNodeMap.put(eventCode, node);
                }
            } while (true);

        } catch (XmlPullParserException e) {

            Logger.log(TAG, "getAssetsClientApiNodeMap", "INNER", "读取init_rexproj.xml文件错误", e, 2, AppConfig.moduleVersion);
        } catch (IOException e) {
            Logger.log(TAG, "getAssetsClientApiNodeMap", "INNER", "读取init_rexproj.xml文件错误", e, 2, AppConfig.moduleVersion);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }

        return clientApiNodeMap;
    }

    /**
     * 加载默认资源配置中的clientapiForUrl列表
     */
    private static void initClientApiForUrl() {
        // Writes straight into entryUrls without taking lock itself, so it relies on being called
        // inside the locked block of initUiHtmlEntryConf. Attribute 0 is the event code and
        // attribute 1 the URL, which is stored exactly as read.
        InputStream inputStream = null;
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setValidating(false);
            XmlPullParser parser = xmlPullParserFactory.newPullParser();
            inputStream = ToastUtil.openAsset(getInitRexProjXmlPath());
            parser.setInput(inputStream, null);

            // 解析对应的属性
            do {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                // 客户端API节点
                if (eventType == XmlPullParser.START_TAG
                        && CLIENT_API_FOR_URL_TAG.equals(parser.getName())) {
                    String eventCode = parser.getAttributeValue(0);
                    String url = parser.getAttributeValue(1);
                    entryUrls.put(eventCode, url);
                }
            } while (true);
        } catch (XmlPullParserException e) {
            Logger.log(TAG, "initClientApiForUrl", "INNER", "解析init_rexproj.xml文件错误", e, 2, AppConfig.moduleVersion);
        } catch (IOException e) {
            Logger.log(TAG, "initClientApiForUrl", "INNER", "读取init_rexproj.xml文件错误", e, 2, AppConfig.moduleVersion);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /**
     * 判断资源配置选项是否有效：空串、beta、test、dev为有效值
     */
    private static boolean isValidRexConfigOption(String rexConfigOption) {
        // The non-empty values compare exactly, so "Beta" or "BETA" is rejected.
        if (StringUtils.isEqual(rexConfigOption, "")
                || "beta".equals(rexConfigOption)
                || "test".equals(rexConfigOption)
                || "dev".equals(rexConfigOption)) {
            return true;
        }

        return false;
    }

    private static void loadUnUploadBizs() {
        BufferedReader bis = null;
        try {
            // The global list is cleared first, so a failure while opening or reading leaves it
            // empty or partly filled. If getStatCostFilterStream returns null, building the
            // InputStreamReader throws, and the catch logs it.
            GlobalVars.unUploadBizs.clear();
            bis = new BufferedReader(
                    new InputStreamReader(getStatCostFilterStream()), 1024);
            String sLine;
            while ((sLine = bis.readLine()) != null) {
                // Each line, blank ones included, becomes one entry.
                GlobalVars.unUploadBizs.add(sLine);
            }
        } catch (Exception e) {
            System.err.print("读取关键环节统计忽略列表错误,exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(bis);
        }
    }

    private static String getInitRexProjXmlName() {
        // Orientation is checked on every call, so the chosen XML follows the current screen
        // orientation.
        return ScreenUtil.isLandscape() ? INIT_REX_PROJ_LANDSCAPE_PATH : INIT_REX_PROJ_PATH;
    }

    private static String getInitRexProjXmlPath() {
        String xmlName = getInitRexProjXmlName();
        String result = xmlName;

        String rexConfigOption = SdkPreference.getRexConfigOption();
        // A non-empty option selects a suffixed asset; for example "beta" in portrait tries
        // ucgamesdk/config/init_rexproj.xml.beta. The asset is opened only to test that it exists
        // and is then closed; if it cannot be opened, the base name is used.
        if (!StringUtils.isEmpty(rexConfigOption)) {
            result = result + "." + rexConfigOption;
            InputStream inputStream = null;
            try {
                inputStream = ToastUtil.openAsset(result);
            } catch (IOException e) {
                Logger.debug(TAG, "getInitRexProjXmlPath", "读取资源配置文件失败，asset path=" + result);
                // 如果错误，则使用默认路径
                result = xmlName;
            } finally {
                StreamUtils.closeQuietly(inputStream);
            }
        }

        Logger.debug(TAG, "getInitRexProjXmlPath", "读取资源配置文件路径，asset path=" + result);
        return result;
    }

}
