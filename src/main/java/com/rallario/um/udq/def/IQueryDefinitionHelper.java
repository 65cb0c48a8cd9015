package com.rallario.um.udq.def;

import com.rallario.um.exception.DataOperationException;
import com.rallario.um.udq.exception.SliceNotDefinedException;
import com.rallario.um.udq.exception.SliceUpdateException;

import java.util.List;

/**
 * @desc Slice定义的管理接口
 */
public interface IQueryDefinitionHelper {

	/**
	 * @return
	 */
	public List<String> getSliceIds();

	/**
	 * Load declares only DataOperationException. The save, delete and field methods add
	 * SliceUpdateException and SliceNotDefinedException, so their callers must handle all three.
	 * hasSlice lets a caller test an id before calling getSlice.
	 */
	public void load() throws DataOperationException;

	/**
	 * @param newSlice
	 * @throws SliceUpdateException
	 *             , SliceNotDefinedException
	 */
	public void saveOrUpdateSlice(Slice newSlice)
			throws DataOperationException, SliceUpdateException,
			SliceNotDefinedException;

	/**
	 * @param sliceId
	 * @return
	 */
	public Slice getSlice(String sliceId);

	/**
	 * @param id
	 * @return
	 */
	public boolean hasSlice(String id);

	/**
	 * @param slice
	 * @throws SliceUpdateException
	 * @throws SliceNotDefinedException
	 */
	public void deleteSlice(Slice slice) throws DataOperationException,
			SliceNotDefinedException, SliceUpdateException;

	/**
	 * @param sliceId
	 * @param field
	 * @throws SliceUpdateException
	 *             , SliceNotDefinedException
	 */
	public void saveOrUpdateField(String sliceId, Field field)
			throws DataOperationException, SliceUpdateException,
			SliceNotDefinedException;

	/**
	 * @param sliceId
	 * @param field
	 * @throws SliceUpdateException
	 *             , SliceNotDefinedException
	 */
	public void deleteField(String sliceId, Field field)
			throws DataOperationException, SliceUpdateException,
			SliceNotDefinedException;

	public void setResource(String resource);

	public String getResource();
}
