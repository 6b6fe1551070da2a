/*
 * Empty abstract base that AppDaoImpl extends; it declares no members.
 */
package com.garsadex.pocket.app.dao;

public abstract class AppDaoBase {


}
