package com.data;

import com.orm.SugarRecord;

/**
 * Base of the models kept in the device store (Sugar ORM): save, find, deleteAll and Select.
 */
public class BaseModel<T> extends SugarRecord {
}
