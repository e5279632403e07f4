package com.quanetix.android.ubapl.billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable wrapper for one server-defined in-app action. Purchase and catalog actions carry
 * title, product id and price, and message actions carry message and url.
 */
public class InAppAction implements Parcelable {

	/**
	 * The type of action for this in-app billing item. See {@link InAppActionType} for types.
	 */
	private InAppActionType actionType = InAppActionType.none;

	private String title;

	private String productId;

	private String price;

	private String buttonLabel;

	private String message;

	/*
	 * Url of this action, as passed from the server; parameters can be appended with appendUrl().
	 */
	private String url;

	/**
	 * Type of inventory item. See {@link InventoryType} for types.
	 */
	private InventoryType inventoryType = InventoryType.INAPP;


	/**
	 * Restores an action from a parcel. The inventory type is not stored in the parcel.
	 *
	 * @param in the parcel
	 */
	public InAppAction(Parcel in) {
		// Reads fields in exactly the order writeToParcel writes them. The int is an enum ordinal,
		// so reordering InAppActionType constants changes how existing parcels decode. A restored
		// action always has inventory type INAPP.
		actionType = InAppActionType.values()[in.readInt()];
		title = in.readString();
		productId = in.readString();
		price = in.readString();
		buttonLabel = in.readString();
		message = in.readString();
		url = in.readString();
	}

	/**
	 * Constructor that takes a json object and the product id and price from the product
	 * catalog.
	 *
	 * @param jsonObject
	 * 		The json object for this in-app action from the server.
	 * @param productId
	 * 		Google product id.
	 * @param price
	 *      Price of item.
	 * @throws JSONException
	 * 		When a parsing error occurs.
	 */
	public InAppAction(JSONObject jsonObject, String productId, String price) throws JSONException {
		// Both keys are required for every action type, message actions included; a missing key
		// throws JSONException.
		String typeStr = jsonObject.getString("type");
		String it = jsonObject.getString("inv_type");
		// "iap" is matched case-sensitively, while "catalog" below ignores case. Any other type
		// string becomes a message action.
		if (typeStr.equals("iap")) {
			actionType = InAppActionType.purchase;
			try {
				// valueOf throws on an unknown name, so anything not naming an InventoryType falls
				// back to INAPP.
				inventoryType = InventoryType.valueOf(it);
			} catch (Exception e) {
				inventoryType = InventoryType.INAPP;
			}
			title = jsonObject.getString("title");
			this.productId = productId;
			this.price = price;
			buttonLabel = title;
		}
		else if (typeStr.equalsIgnoreCase("catalog")) {
			actionType = InAppActionType.catalog;
			title = jsonObject.getString("title");
			this.productId = productId;
			url = jsonObject.getString("url");
			buttonLabel = title;
			this.price = price;			
		}
		else {
			// Title, product id, price and button label stay null for message actions.
			actionType = InAppActionType.message;
			message = jsonObject.getString("message");
			url = jsonObject.getString("url");
		}
	}

	/**
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return hashCode();
	}

	/**
	 * @return Action type.
	 */
	public InAppActionType getActionType() {
		return actionType;
	}

	/**
	 * @return Product id.
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * @return Button label.
	 */
	public String getLabel() {
		return buttonLabel;
	}

	/**
	 * @return Inventory type name.
	 */
	public String getInventoryTypeName() {
		// Only INAPPSUB maps to "subs"; every other inventory type reports "inapp".
		switch (inventoryType) {
			case INAPPSUB:
				return "subs";
			default:
				return "inapp";
		}
	}

	/**
	 * @return The url of this action, including any parameters as passed from the server.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Replaces the button label with one plus the price string.
	 *
	 * @param context
	 *      For loading string resources.
	 */
	public void updateButtonLabel(UBActivity context) {
		// Catalog actions keep the plain title even when it contains "buy". For others, a title
		// such as "Buy Gems" with price "$0.99" becomes the buy_for string, a space, then "$0.99".
		if(actionType == InAppActionType.catalog) {
			buttonLabel = title;
		} else if (title != null && title.toLowerCase().contains("buy")) {
			buttonLabel = context.getString(R.string.buy_for) + " " + price;
		} else {
			buttonLabel = title;
		}
	}

	/**
	 * Appends the given string to the url of this action.
	 *
	 * @param s
	 *      The string to append.
	 */
	public void appendUrl(String s) {
		// Only catalog and message actions receive a url from the JSON constructor.
		url += s;
	}

	/**
	 * @return A debug string.
	 */
	@Override
	public String toString() {
		switch (actionType) {
			case message:
				return actionType.name() + "|" + message + "|" + url;
			case purchase:
			case catalog:
				return actionType.name() + "|" + title + "|" + productId + "|" + price + "|" + buttonLabel;
			default:
				return super.toString();
		}
	}

	/**
	 * Save the object to the given parcel.
	 *
	 * @param out
	 *      The parcel to write to.
	 * @param flags
	 *      Parcelable flags (unused).
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order must stay in step with the Parcel constructor. The inventory type is not
		// written.
		out.writeInt(actionType.ordinal());
		out.writeString(title);
		out.writeString(productId);
		out.writeString(price);
		out.writeString(buttonLabel);
		out.writeString(message);
		out.writeString(url);
	}


	/**
	 * Creates instances of this class from parcels.
	 */
	public static final Parcelable.Creator CREATOR = new InAppActionCreator();
}
