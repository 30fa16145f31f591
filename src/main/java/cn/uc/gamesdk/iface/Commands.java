/*
 * Command names that dispatchers accept in invoke, also used as keys of the map of other modules'
 * dispatchers.
 */
package cn.uc.gamesdk.iface;

/**
 * 各模块分发器支持的指令
 */
public enum Commands {
    InitSdk, Login, Logout, SetLogoutNotifyListener, LoginGuest, BindGuest,
    Pay, UPointCharge, EnterUI, EnterUserCenter, SubmitExtendData, NotifyZone, ExitSdk,
    GetSid, IsUCVip, GetUCVipInfo, GetUCZoneFriendList,
    CreateFloatButton, ShowFloatButton, DestroyFloatButton,
    ActivityCallback, CheckAndDownload, Unzip
}
