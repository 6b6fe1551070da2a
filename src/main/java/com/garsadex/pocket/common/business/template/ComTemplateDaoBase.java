/*
 * Fixes BaseDao2's type to ComTemplate as the base of ComTemplateDao.
 */
package com.garsadex.pocket.common.business.template;

import com.garsadex.pocket.common.dao.BaseDao2;

public abstract class ComTemplateDaoBase extends BaseDao2<ComTemplate>{

}
