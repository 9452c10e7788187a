package com.gartezo.easyweb.office.dao;

/**
 * 基础DAO
 * 
 * 
 */
public interface IBaseDao {

}
