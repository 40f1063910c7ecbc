/*
 * Error payload with a code and a message tagged as fields 1 and 2. decode casts the value to
 * String for those ids and ignores any other id.
 */
package com.lanrovan.idl.service;

import com.lanrovan.idl.FieldId;
import com.lanrovan.idl.Marshal;

@SuppressWarnings("rawtypes")
public final class ResultError implements Marshal{
	@FieldId(1)
	public String code = null;
	@FieldId(2)
	public String msg = null;
	
	public ResultError(){}
	
	public ResultError(String code,String msg){
		this.code = code;
		this.msg = msg;
	}

	@Override
	public void decode(int fieldId, Object value) {
		switch(fieldId){
			case 1 :
			    this.code = (String)value;
				break;
			case 2:
			    this.msg = (String)value;
				break;
		}
	}
}
