/*
 * Builds the About screen: onCreateView inflates the layout, keeps the fragment's Context in a
 * field and passes the root view to initViews, which fills it in. When
 * AppInfo.isAgreementEnabled() is true, initViews builds one TextView sentence holding two
 * tappable phrases, each opening an InfoDialog with a long fixed text, and reveals two more views.
 * It always writes a version label whose form depends on MyApplication.debugMode. The click
 * handlers and the version label both read the stored context, so it must be set before initViews
 * runs.
 */
package com.branerex.panocamera.ui.ui.about;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.branerex.panocamera.R;
import com.branerex.panocamera.base.MyApplication;

import app.dialog.InfoDialog;

import util.AppInfo;

public class AboutFragment extends Fragment {

    /**
     * Set in onCreateView from getContext() and read again by both span click handlers each time a
     * tap builds an InfoDialog.
     */
    public Context context;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.m, container, false);

        // Stored before initViews because initViews reads context straight away for the version
        // label.
        context = getContext();

        initViews(rootView);

        return rootView;
    }

    /**
     * Public, so a caller other than onCreateView must have set context first, or context is still
     * null when passed to AppInfo.getVersionName and to the dialogs.
     */
    public final void initViews(View rootView) {

        // When this returns false, the links, the click handlers and the two setVisibility calls
        // are all skipped, and those views keep whatever visibility the inflated layout gave them.
        if (AppInfo.isAgreementEnabled()) {

            // The whole phrase (user agreement) becomes a single link, and each call to initViews
            // builds a new span.
            SpannableString agreementSpan = new SpannableString("用户协议");
            ClickableSpan agreementClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // A new dialog is made on every tap from the stored context, so repeated taps
                    // each show a fresh dialog with the same fixed title and body.
                    new InfoDialog(context).showMessage("用户协议", "本应用（监控相机）完全由（张三）自主研发,由（示例软件工作室）负责运营，" +
                            "一切解释权归我们，请您仔细阅读以下条款：\n" +
                            "\n" +
                            "1.用户须通过合法渠道（包括但不限于各大应用市场）下载、安装并使用本应用，这是您获得本应用使用授权的前提。\n" +
                            "\n" +
                            "2.使用本应用时产生的通讯流量费用由用户自行承担。\n" +
                            "\n" +
                            "3.请勿将本软件用作非法用途，用户在使用本软件过程中产生的任何法律问题由用户自行承担。\n" +
                            "\n" +
                            "4.使用本应用时需要连接充电器，请将手机放置在安全位置，在本软件使用过程中造成的一切安全事故由用户自行承担。\n" +
                            "\n" +
                            "5.本人有权随时对本应用提供的服务内容等进行调整，包括但不限于增加、删除、修改本应用服务内容，" +
                            "一旦本应用的服务内容发生增加、删除、修改，本应用将在相关页面上进行提示。");
                }
            };
            // The range 0 to length covers every character of the phrase, and the
            // exclusive-exclusive flag keeps text inserted just before or after the phrase out of
            // the span.
            agreementSpan.setSpan(agreementClick, 0, agreementSpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            // Second link for the privacy-policy phrase, built the same way as the agreement link.
            SpannableString privacySpan = new SpannableString("隐私政策");
            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Same pattern as the agreement handler: a new InfoDialog on the stored
                    // context, with a fixed privacy-policy title and body.
                    new InfoDialog(context).showMessage("隐私政策",
                            "\n" +
                                    "更新日期：2025年6月\n" +
                                    "\n" +
                                    "\n" +
                                    "本应用（监控相机）完全由（张三）自主研发,由（示例软件工作室）负责运营，请您仔细阅读我们的隐私政策，如有任何问题，请告知我们。本政策作为我们对您个人信息保护的许诺我们会严格执行，希望您能感受到我们的安全保障，放心使用我们的服务。\n" +
                                    "\n" +
                                    "\n" +
                                    "隐私权限说明：\n" +
                                    "1. 本应用需要获取您的相机和录音权限，目的是为了拍摄照片和视频。\n" +
                                    "2. 本应用需要获取存储权限，目的是为了保存照片。\n" +
                                    "3. 本应用需要获取加速度传感器数据，目的是为了保存照片或视频的方向。\n" +
                                    "4. 对于免费版用户，穿山甲SDK会获取设备序列号、粘贴板信息、手机IMEI、设备MAC地址、IP、OAID、ANDROID ID、陀螺仪传感器、位置信息、软件安装列表等信息，目的是用来展示广告（软件不强制获取本权限）\n" +
                                    "\n" +
                                    "\n" +
                                    "信息的收集：\n" +
                                    "1. 你使用本应用的过程中，我们会收集如下你主动提供或因接受服务而产生的信息，其中包括：闪退日志信息、您使用的设备类型、您提交的反馈信息等。\n" +
                                    "2. 对于免费版用户，应用中集成了com.pangle.cn:ads-sdk-pro(穿山甲)，本SDK会获取IMEI、设备MAC地址、IP、OAID、ANDROID ID、陀螺仪传感器、软件安装列表等信息，用于广告投放及广告反作弊。\n" +
                                    "3. 发布于华为应用市场的版本会集成com.huawei.hms(华为;华为推送) com.huawei.agconnect(华为;华为联运应用)，本SDK不涉及信息的收集。\n" +
                                    "\n" +
                                    "\n" +
                                    "信息的使用：\n" +
                                    "1. 我们十分注重用户的隐私安全，对于软件收集的闪退日志、反馈信息，我们不会向第三方的销售目的与第三方共享个人信息，更不会销售个人信息。\n" +
                                    "2. 对于免费版用户，穿山甲SDK获取设备序列号、粘贴板信息、手机IMEI、设备MAC地址、IP、OAID、ANDROID ID、陀螺仪传感器、软件安装列表等信息，用于广告投放及广告反作弊。\n" +
                                    "\n" +
                                    "\n" +
                                    "附加的第三方服务：\n" +
                                    "SDK名称：穿山甲广告SDK\n" +
                                    "涉及个人信息：设备标识符（如IMEI、Android ID、OAID、IMSI、ICCID、GAID、MEID，设备序列号build_serial，IDFV、IDFA、ODID），设备MAC地址，IP地址，，精确位置信息、粗略位置信息（WiFi列表、WLAN接入点（如SSID、BSSID）），设备传感器信息（加速度传感器、陀螺仪传感器、线性加速度传感器、磁场传感器、旋转矢量传感器），设备品牌、型号、软件系统版本、屏幕密度、屏幕分辨率、设备语言、设备时区、sim卡信息（mcc&mnc）、CPU信息、可用存储空间大小、手机系统重启时间、磁盘总空间、系统总内存空间、运营商信息、Wi-Fi状态、网络信号强度、软件列表、应用包名、运行中的进程信息、版本号、应用前后台状态\n" +
                                    "合作方主体：北京巨量引擎网络技术有限公司\n" +
                                    "使用目的：广告投放及监测归因、反作弊、统计分析、减少App崩溃、提供可靠稳定的服务\n" +
                                    "使用场景：向最终用户投放广告时使用\n" +
                                    "收集方式：SDK自行采集\n" +
                                    "官网链接：https://www.csjplatform.com/\n" +
                                    "隐私政策链接：https://www.csjplatform.com/privacy/partner\n" +
                                    "\n" +
                                    "SDK名称：华为应用内支付SDK\n" +
                                    "合作方主体：华为软件技术有限公司\n" +
                                    "收集个人信息类型：交易信息\n" +
                                    "使用目的：完成支付服务\n" +
                                    "隐私政策链接：https://developer.huawei.com/consumer/cn/doc/HMSCore-Guides/sdk-data-security-0000001050044906\n" +
                                    "\n" +
                                    "\n" +
                                    "个人信息权益：\n" +
                                    "根据《个人信息保护法》第十五条、第十六条，用户有权撤回对个人信息处理的同意。\n" +
                                    "如果你终止使用本应用，希望撤回对个人信息收集与处理的同意，可通过以下方式联系我们：\n" +
                                    "发送邮件至 contact@app-support.example，注明‘撤回个人信息处理同意’；\n" +
                                    "我们将在15个工作日内响应你的请求，并停止处理您的个人信息。\n" +
                                    "\n" +
                                    "\n" +
                                    "联系我们：\n" +
                                    "如果您对本隐私政策有任何疑问，意见或建议，通过以下方式与我们联系\n" +
                                    "邮箱：contact@app-support.example\n" +
                                    "\n" +
                                    "\n" +
                                    "\n" +
                                    "政策更新：\n" +
                                    "我们可随时对本政策加以修订更新，并提前30天在网站上发布公告。");
                }
            };
            privacySpan.setSpan(privacyClick, 0, privacySpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // setText replaces whatever the layout held, and the appends then add to it in order:
            // reading prompt, agreement link, joining word, privacy link, closing mark.
            TextView agreementTipTextView = rootView.findViewById(R.id.x1);
            agreementTipTextView.setText("在使用本软件之前，请务必阅读");

            agreementTipTextView.append(agreementSpan);
            agreementTipTextView.append("及");
            agreementTipTextView.append(privacySpan);
            agreementTipTextView.append("。");

            // Without a movement method the TextView does not pass taps on to
            // ClickableSpan.onClick, so both links would do nothing.
            agreementTipTextView.setMovementMethod(LinkMovementMethod.getInstance()); // 让TextView支持点击
            agreementTipTextView.setLongClickable(false); // 取消文字长按弹出默认Toolbar
            rootView.findViewById(R.id.i0).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.m1).setVisibility(View.VISIBLE);
        }

        TextView versionTextView = rootView.findViewById(R.id.L1);

        // In debug mode the label is "V " plus the version name, for example "V 1.2" for version
        // name 1.2; otherwise the string resource A follows in parentheses, giving "V 1.2 (…)".
        if (MyApplication.debugMode) {
            versionTextView.setText("V " + AppInfo.getVersionName(context));
        } else {
            versionTextView.setText("V " + AppInfo.getVersionName(context) + " (" + context.getString(R.string.A) + ")");
        }
    }

}
