/*
 * Exposes WheelPicker to React Native as the native component "AndroidWheelView".
 * createViewInstance builds each picker with fixed styling, and @ReactProp setters then apply JS
 * props on top of it. addEventEmitters turns the picker's listener callbacks into direct events
 * keyed by the view's id, and getExportedCustomDirectEventTypeConstants maps those event names to
 * the JS handler props. JS can also send the "smoothScrollToPosition" command, which
 * receiveCommand routes to the picker.
 */
package com.briverex.lender.rn.view.wheelview;

import android.graphics.Color;
import android.text.TextUtils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.briverex.lender.R;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.Util;

import java.util.List;
import java.util.Map;

public class RNWheelViewManager extends SimpleViewManager<WheelPicker> {

    /**
     * Command id returned by getCommandsMap and matched in receiveCommand, so the two must use the
     * same value.
     */
    private final int COMMAND_SMOOTH_SCROLL_TO_POSITION = 101;
    private final String REACT_CLASS = "AndroidWheelView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected WheelPicker createViewInstance(ThemedReactContext reactContext) {
        // Defaults set here stay in effect until a matching prop overrides them, and
        // setItemTextColor or setSelectedItemTextColor keep them when given an empty or unparsable
        // string.
        WheelPicker wheelView = new WheelPicker(reactContext);

        wheelView.setIndicator(true);
        wheelView.setIndicatorColor(0xFFD3D3D3); //分割线颜色
        wheelView.setIndicatorSize(2);
        wheelView.setAtmospheric(true);
        wheelView.setCurved(true);
        wheelView.setCurtain(true);
        wheelView.setItemAlign(WheelPicker.ALIGN_CENTER);
        wheelView.setItemTextColor(0xffCCCCCC);
        wheelView.setSelectedItemTextColor(reactContext.getResources().getColor(R.color.black));
        // The default size goes through dp2px, but the itemTextSize prop below passes its number
        // straight to the picker, so a JS value of 20 is not the same size as this default.
        wheelView.setItemTextSize(Util.dp2px(reactContext, 20.0F));

        return wheelView;
    }

    /**
     * Each listener posts an event carrying wheelPicker.getId(), which tells React Native which JS
     * component receives it.
     */
    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final WheelPicker wheelPicker) {
        wheelPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new WheelScrolledEvent(wheelPicker.getId(), offset));
            }

            @Override
            public void onWheelSelected(int position) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new WheelSelectedEvent(wheelPicker.getId(), position));
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new WheelScrollStateChangedEvent(wheelPicker.getId(), state));
            }
        });

        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The selected item is sent as its toString() text, or null when the picker
                // reports null data, together with its position.
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new WheelItemSelectedEvent(wheelPicker.getId(), data != null ? data.toString() : null, position));
            }
        });
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // The keys are the event classes' EVENT_NAME values and registrationName is the JS prop
        // called for each, so WheelItemSelectedEvent reaches onItemSelected.
        return MapBuilder.<String, Object>builder()
                .put(WheelScrolledEvent.EVENT_NAME, MapBuilder.of("registrationName", "onWheelScrolled"))
                .put(WheelSelectedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onWheelSelected"))
                .put(WheelScrollStateChangedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onWheelScrollStateChanged"))
                .put(WheelItemSelectedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onItemSelected"))
                .build();
    }

    //js通信
    @Override
    public
    Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "smoothScrollToPosition", COMMAND_SMOOTH_SCROLL_TO_POSITION
        );
    }

    @Override
    public void receiveCommand(final WheelPicker root, int commandId, ReadableArray args) {
        // Any unknown command id falls through to default and does nothing.
        switch (commandId) {
            case COMMAND_SMOOTH_SCROLL_TO_POSITION:
                // -1 means no position was given, so a call with no arguments leaves the picker
                // alone, and so does an explicit -1.
                int position = -1;
                boolean isAnim = true;
                if (args != null && args.size() > 0) {
                    position = args.getInt(0);
                    if (args.size() > 1) {
                        // The second argument is optional and animation defaults to on: args [3]
                        // scrolls with animation, while [3, false] passes false to
                        // setSelectedItemPosition.
                        isAnim = args.getBoolean(1);
                    }
                }
                if (position != -1) {
                    root.setSelectedItemPosition(position, isAnim);
                }
                break;
            default:
                break;
        }
    }


    @ReactProp(name = "itemTextColor")
    public void setItemTextColor(WheelPicker wheelPicker, String itemTextColor) {
        // Strings that Color.parseColor accepts, such as "#FF0000" or "red", are applied, while an
        // unknown string throws, which is caught and printed so the previous color remains.
        if (!TextUtils.isEmpty(itemTextColor)) {  //默认颜色
            try {
                int colorInt = Color.parseColor(itemTextColor);
                wheelPicker.setItemTextColor(colorInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @ReactProp(name = "selectedItemTextColor")
    public void setSelectedItemTextColor(WheelPicker wheelPicker, String selectedItemTextColor) {
        if (!TextUtils.isEmpty(selectedItemTextColor)) { //默认颜色
            try {
                int colorInt = Color.parseColor(selectedItemTextColor);
                wheelPicker.setSelectedItemTextColor(colorInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the JS prop is null or removed, React Native passes 24 here, which replaces the
     * dp-based size from createViewInstance.
     */
    @ReactProp(name = "itemTextSize", defaultInt = 24)
    public void setItemTextSize(WheelPicker wheelPicker, int itemTextSize) {
        wheelPicker.setItemTextSize(itemTextSize);
    }

    @ReactProp(name = "itemSpace")
    public void setItemSpace(WheelPicker wheelPicker, int itemSpace) {
        // With no defaultInt given, clearing this prop from JS passes 0.
        wheelPicker.setItemSpace(itemSpace);
    }

    @ReactProp(name = "selectedPosition")
    public void setSelectedPosition(WheelPicker wheelPicker, int selectedPosition) {
        // Prop updates always jump without animation, while the JS command can animate.
        wheelPicker.setSelectedItemPosition(selectedPosition, false);
    }

    @ReactProp(name = "data")
    public void setData(WheelPicker wheelPicker, String dataJson) {
        // An empty or null string leaves the existing data unchanged.
        if (!TextUtils.isEmpty(dataJson)) {
            try {
                // The JSON string is parsed into a List<String>, and a parse failure is printed
                // and leaves the old data in place.
                List<String> dataList = FJson.parseArray(dataJson, String.class);
                wheelPicker.setData(dataList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
