/*
 * Builds list item views for messages through a view factory that can be replaced, falling back to
 * a default that creates MessageItemViewHolder. The abstract factory picks a layout and a view
 * type from the message type and, for news, from isBigOrSmallSize. An adapter uses viewTypeOf so
 * that a recycled view has the layout getLayoutResId picked. Holders keep their item view and type
 * and load images through Volley with a shared bitmap cache. The concrete holder fills an image, a
 * text and a relative time string.
 */
package com.lanrovan.android.messagecentersdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.android.messagecentersdk.util.BitmapLruCache;
import com.lanrovan.android.messagecentersdk.util.CalendarDate;
import com.lanrovan.android.messagecentersdk.model.MsgInfo;
import com.lanrovan.lib.common.device.StringSanitizer;
import com.lanrovan.lib.volleytools.VolleyTools;

import java.util.Locale;

public class MessageItemFactory {
    private MessageItemViewFactory defaultFactory;
    /**
     * When non-null this takes precedence over defaultFactory in getFactory.
     */
    private MessageItemViewFactory factory;

    public MessageItemViewFactory getFactory() {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        return factory != null ? factory : defaultFactory;
    }


    /**
     * Created when the class loads, so the default factory exists before any caller asks for it.
     */
    private static MessageItemFactory INSTANCE = new MessageItemFactory();

    public static MessageItemFactory getInstance() {
        SdkRegistry.getInstance().initSdk("MessageCenterSDK");
        return INSTANCE;
    }

    private MessageItemFactory() {
        this.defaultFactory = new DefaultMessageItemViewFactory();
    }

    public static class DefaultMessageItemViewFactory extends MessageItemViewFactory {
        @Override
        protected BaseMessageViewHolder createViewHolder(View view, String msgType) {
            return new MessageItemViewHolder(view, msgType);
        }
    }

    public static abstract class MessageItemViewFactory {

        /**
         * Set by the public createViewHolder just before getLayoutResId reads it, and shared by
         * every call on this factory instance. The news layout choice therefore depends on going
         * through that method.
         */
        private MsgInfo currentMessage;

        /**
         * @param parent   父容器，用来构建LayoutInflater（创建View），不会将生成的view添加到父容器中，也不会修改父容器属性
         * @param msgType  消息的类型
         * @param msgInfo  消息数据
         * @return 根据msgType type 构建映射到布局View的ViewHolder
         */
        public BaseMessageViewHolder createViewHolder(ViewGroup parent,
                                                      String msgType, MsgInfo msgInfo) {
            SdkRegistry.getInstance().initSdk("MessageCenterSDK");
            Context context = parent.getContext();
            currentMessage = msgInfo;
            // Inflated with a null root, so the view is not attached to parent, and layout params
            // from the XML root are not resolved against parent.
            View view = LayoutInflater.from(context).inflate(getLayoutResId(msgType), null);
            return createViewHolder(view, msgType);
        }

        /**
         * @param msgType  消息的类型
         * @return 根据不同的消息类型和尺寸返回不一样的布局
         */
        protected int getLayoutResId(String msgType) {
            // Falls back to the system layout when the type is neither system nor news, or when a
            // news size is neither 0 nor 1, matching viewType 0 in viewTypeOf.
            int layoutResId = getSystemLayoutId();
            // msgType must not be null here, or equalsIgnoreCase throws.
            if (msgType.equalsIgnoreCase("system")) {
                layoutResId = getSystemLayoutId();
            } else if (msgType.equalsIgnoreCase("news")) {
                // For news, size 0 picks the small-picture layout and size 1 the recommend layout.
                // A null msgInfo given to createViewHolder fails here.
                if (currentMessage.isBigOrSmallSize == 0) {
                    layoutResId = getSmallPicLayoutId();
                } else if (currentMessage.isBigOrSmallSize == 1) {
                    layoutResId = getRecommendLayoutId();
                }
            }
            return layoutResId;
        }

        protected int getSystemLayoutId() {
            return R.layout.mc_lay_msg_item_system;
        }

        protected int getRecommendLayoutId() {
            return R.layout.mc_lay_msg_item_recommend;
        }

        protected int getSmallPicLayoutId() {
            return R.layout.mc_lay_msg_item_recommend_small_pic;
        }
        /**
         * @param itemView 由 createViewHolder 构建用于显示消息的布局view
         * @param dataType 消息类型
         * @return 用于填充布局并绑定到数据的 ViewHolder
         */
        protected abstract BaseMessageViewHolder createViewHolder(View itemView, String dataType);

        /**
         * @param bean 消息的相关数据
         * @return 根据消息类型计算对应布局的 viewType
         */
        protected final int viewTypeOf(MsgInfo bean) {
            // Example: news with size 1 gives 1, news with size 0 gives 2, and system or any other
            // case gives 0, which keeps the result inside the three types reported by
            // getViewTypeCount.
            int viewType = 0;
            if (bean.type.equalsIgnoreCase("system")) {
                viewType = 0;
            } else if (bean.type.equalsIgnoreCase("news")) {
                if (bean.isBigOrSmallSize == 1) {
                    viewType = 1;
                } else if (bean.isBigOrSmallSize == 0) {
                    viewType = 2;
                }
            }
            return viewType;
        }

        /**
         * Has to stay one above the largest value viewTypeOf returns, because list adapters expect
         * view types from 0 to count minus 1.
         */
        protected final int getViewTypeCount() {
            return 3;
        }
    }

    public static abstract class BaseMessageViewHolder {
        public final View itemView;
        public final String msgType;
        public final ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView, String msgType) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
            this.msgType = msgType;

            // Each holder builds its own ImageLoader but uses the default request queue and the
            // singleton bitmap cache.
            BitmapLruCache imageCache = BitmapLruCache.getInstance();
            imageLoader = new ImageLoader(VolleyTools.getDefaultRequestQueue(), imageCache);
        }

        public abstract void bind(MsgInfo messageBean);

        public abstract void updateReadState(boolean hasRead);

    }

    public static class MessageItemViewHolder extends BaseMessageViewHolder {
        private NetworkImageView image;
        private TextView text;
        private TextView time;

        public MessageItemViewHolder(View view, String msgType) {
            super(view, msgType);
            image = (NetworkImageView) view.findViewById(R.id.mc_image);
            text = (TextView) view.findViewById(R.id.mc_text);
            time = (TextView) view.findViewById(R.id.mc_time);

        }

        @Override
        public void bind(MsgInfo msgBean) {
            SdkRegistry.getInstance().initSdk("MessageCenterSDK");
            //系统通知默认显示提醒图标，有图标地址时加载该图标
            if (msgType.equalsIgnoreCase("system")) {
                image.setDefaultImageResId(R.drawable.mc_ico_remind);
                if (!StringSanitizer.isBlank(msgBean.icon)) {
                    image.setImageUrl(msgBean.icon, imageLoader);
                } else {
                    // Clearing the URL stops a recycled view from showing the previous item's
                    // icon; the view falls back to its default image.
                    image.setImageUrl(null, null);
                }
                text.setText(msgBean.summary);
                time.setText(formatTime(msgBean.createTime));
            } else if (msgType.equalsIgnoreCase("news")) {
                // A news size other than 0 or 1 leaves the view's default image unchanged.
                if (msgBean.isBigOrSmallSize == 1) {
                    image.setDefaultImageResId(R.drawable.pic_empty_big);
                } else if (msgBean.isBigOrSmallSize == 0) {
                    image.setDefaultImageResId(R.drawable.pic_empty);
                }
                if (!StringSanitizer.isBlank(msgBean.image)) {
                    image.setImageUrl(msgBean.image, imageLoader);
                } else {
                    image.setImageUrl(null, null);
                }
                text.setText(msgBean.title);
                time.setText(formatTime(msgBean.createTime));
            }

        }

        @Override
        public void updateReadState(boolean hasRead) {
            SdkRegistry.getInstance().initSdk("MessageCenterSDK");
            //若消息有是否阅读的提示，修改这个方法更新阅读状态
            text.setSelected(hasRead);
        }

        /**
         * 默认消息显示的时间格式为：
         * 今天的消息：时:分
         * 昨天的消息：昨日 时:分
         * 昨天以前的消息：年-月-日 时:分
         */
        protected String formatTime(long timeMillis) {
            CalendarDate calendarDate = new CalendarDate(timeMillis);
            // The day difference is absolute, so a timestamp one day ahead of now is also labelled
            // 昨日.
            int offsetDay = (int) Math.abs(CalendarDate.daysBetween(calendarDate.toMillis(), System.currentTimeMillis()));
            if (offsetDay == 0) {
                // Locale.CHINA fixes the formatting regardless of the device locale; hour and
                // minute are zero-padded to two digits.
                return String.format(Locale.CHINA, "%1$02d:%2$02d",
                        calendarDate.getHour(), calendarDate.getMinute());
            } else if (offsetDay == 1) {
                return "昨日 " + String.format(Locale.CHINA, "%1$02d:%2$02d",
                        calendarDate.getHour(), calendarDate.getMinute());
            } else {
                // %02d sets only a minimum width, so the year prints in full while month, day,
                // hour and minute are padded to two digits.
                return String.format(Locale.CHINA, "%1$02d-%2$02d-%3$02d %4$02d:%5$02d",
                        calendarDate.getYear(), calendarDate.getMonth(), calendarDate.getDay(),
                        calendarDate.getHour(), calendarDate.getMinute());
            }
        }
    }
}
