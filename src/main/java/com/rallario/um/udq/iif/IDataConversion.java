package com.rallario.um.udq.iif;

/**
 * 数据转换器
 */
public interface IDataConversion extends IMachineAndProc {
}
