/*
 * Models one timestamped VISIBLE or HIDDEN event of a live wallpaper and maps it to and from rows
 * through the VisibilityDbAdapter singleton. A new event takes the current time in its constructor
 * and is inserted by save. loadAll turns past rows, oldest first, into objects. delete removes a
 * row by its id, which only loaded objects have.
 */
package com.talbedor.lib.lwpbi;

import android.content.Context;
import android.database.Cursor;

import com.talbedor.lib.lwpbi.db.VisibilityDbAdapter;

import java.util.Date;

/**
 * Represent a Visibility State of a Live Wallpaper
 */
public class VisibilityState {

    /**
     * The state a VisibilityState records. Rows store its ordinal, so the order stays as it is.
     */
    public enum STATE {
        VISIBLE,
        HIDDEN
    }

    /**Class Variables*/
    private Integer id;
	private STATE state;
	private Date creationDate;

     /**Accessors*/
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }

    public STATE getState() {
		return state;
	}
	public void setState(STATE state) {
		this.state = state;
	}

	public Date getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Throws NullPointerException when the state is null, as on an object from the no-argument
	 * constructor whose state was never set.
	 */
	public Boolean isVisible(){
		return getState().equals(STATE.VISIBLE);
	}

	/**Constructors*/
    public VisibilityState() {}

	public VisibilityState(STATE state) {
		this.state = state;
		this.creationDate = new Date();
	}

	/**Methods*/
	public void save(final Context context) {
		// A null state is not stored, because the adapter writes the state's ordinal.
		if (state != null) {
			VisibilityDbAdapter.getInstance(context).insert(this);
		}
	}

	private static VisibilityState[] fromCursor(Cursor cursor) {
		// Returns null, not an empty array, when the cursor is null or has no rows.
		VisibilityState[] result = null; if (cursor != null && cursor.moveToFirst()) {
        result = new VisibilityState[cursor.getCount()]; int index = 0;
			do { int stateOrdinal = cursor.getInt(cursor.getColumnIndex("State"));
				// Rows with an unknown ordinal are skipped and leave slots unfilled at the end.
				// For example, three rows with one bad ordinal give two objects followed by one
				// null.
				if (stateOrdinal >= 0 && stateOrdinal <= STATE.values().length -1) {
					VisibilityState state = new VisibilityState();
                    state.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					state.setState(STATE.values()[stateOrdinal]);
					state.setCreationDate(new Date(cursor.getLong(cursor.getColumnIndex("CretationDate"))));

                    result[index++] = state;
				} } while (cursor.moveToNext());
		} return result;
	}

	/**
	 * The cursor is closed after fromCursor has copied the rows, even if reading throws.
	 */
	static VisibilityState[] loadAll(final Context context) {
		Cursor cursor = null;
        try {
            cursor = VisibilityDbAdapter.getInstance(context).queryPastVisibilities();
            return fromCursor(cursor);
        } finally{
            if (cursor != null)
                cursor.close();
        }
	}

    public void delete(final Context context) {
        VisibilityDbAdapter.getInstance(context).delete(this);
    }
}
