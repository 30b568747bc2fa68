// Stand-in for the one-key-share kit's popup (cn.sharesdk.onekeyshare.finger.SharePopupWindow);
// the app only declares a field of this type.
package cn.sharesdk.onekeyshare.finger;

public class SharePopupWindow {
}
