/*
 * Persists Product entities through an ORMLite DAO from DaoResolver, scoping lookups, deletes and
 * the full listing through DaoUtils owner/client filter calls. saveProduct looks up an existing
 * row by product_id and then either inserts or updates. Both write paths call
 * product.serializeFields and stamp the server id and did before writing. Reads return rows as
 * loaded, with no step after the query. saveProduct, findByProductId and deleteByProductIds throw
 * IllegalArgumentException on null or empty arguments, while insertProduct and updateProduct log a
 * null product and return -1.
 */
package com.garsadex.pocket.store.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.entity.Product;

import java.sql.SQLException;
import java.util.List;

public class ProductDao extends BaseDao2 {
    public static final String TAG = ProductDao.class.getSimpleName();

    private static ProductDao instance;

    /**
     * Shared instance behind a private constructor; synchronized so concurrent first calls still
     * create only one object.
     */
    public static synchronized ProductDao getInstance() {
        if (instance == null) {
            instance = new ProductDao();
        }
        return instance;
    }

    private ProductDao() {
    }

    /**
     * BaseDao2 entry points; the casts make any argument that is not a Product fail with
     * ClassCastException.
     */
    @Override
    public long insert(Dao dao, Object obj) throws SQLException {
        return insertProduct(dao, (Product) obj);
    }

    @Override
    public long update(Dao dao, Object obj, Object originalObj) throws SQLException {
        return updateProduct(dao, (Product) obj, (Product) originalObj);
    }

    /**
     * Returns the id of the object that createIfNotExists hands back, or -1 for a null product.
     */
    public long insertProduct(Dao<?, Integer> dao, Product product) throws SQLException {
        long id = -1;
        if (product == null) {
            AppLogger.info("[insert]product == null!!!");
        } else {
            // The id is reset to 0 before serializing and creating, so an id the object already
            // carries cannot steer createIfNotExists to an existing row.
            product.setId(0);
            product.serializeFields();
            // The server id and did are copied only when positive; otherwise the product keeps its
            // current ownId and clientId.
            long ownId = ApplicationUtils.getServerId();
            if (ownId > 0) {
                product.setOwnId(ownId);
            }
            long did = ApplicationUtils.getDid();
            if (did > 0) {
                product.clientId = did;
            }
            Product savedProduct = ((Dao<Product, Integer>) dao).createIfNotExists(product);
            id = savedProduct.id;
        }
        return id;
    }

    public long saveProduct(Product product, String productId) throws SQLException {
        if (product == null) {
            throw new IllegalArgumentException("T is null");
        }
        if (TextUtils.isEmpty(productId)) {
            throw new IllegalArgumentException("\"productId is not empty; productId = " + productId);
        }
        // Both the DAO and the lookup use the product's runtime class, so a subclass instance is
        // stored and matched through its own DAO.
        Dao<Product, Integer> dao = (Dao<Product, Integer>) DaoResolver.daoFor(product.getClass());
        Product tmpProduct = findByProductId(product.getClass(), productId);
        long id = -1;
        if (tmpProduct == null) {
            id = insertProduct(dao, product);
        } else {
            // The existing row is overwritten with product's data; only tmpProduct's id is carried
            // over.
            id = updateProduct(dao, product, tmpProduct);
        }
        return id;
    }

    /**
     * 根据 productId 删除
     * 
     * @param productIdList
     * @return
     * @throws SQLException
     */
    public int deleteByProductIds(List<String> productIdList) throws SQLException {
        // Deletes every row whose product_id is in the list, so ["a", "b"] removes both, and
        // returns the count. A null or empty list throws rather than deleting nothing.
        if (productIdList == null || productIdList.size() == 0) {
            throw new IllegalArgumentException("productIdList is not empty; productIdList = " + productIdList);
        }
        Dao<Product, Integer> dao = (Dao<Product, Integer>) DaoResolver.daoFor(Product.class);
        DeleteBuilder<Product, Integer> db = dao.deleteBuilder();
        Where<Product, Integer> where = db.where();
        where.in("product_id", productIdList);
        DaoUtils.addOwnerClientFilter(where);
        return db.delete();
    }

    /**
     * Overwrites originalProduct's row, with product taking its id, so originalProduct must be
     * non-null whenever product is. Returns that id, or -1 for a null product.
     */
    public long updateProduct(Dao<?, Integer> dao, Product product, Product originalProduct) throws SQLException {
        long id = -1;
        if (product == null) {
            AppLogger.info("[update]product == null!!!");

        } else {
            product.serializeFields();
            long ownId = ApplicationUtils.getServerId();
            if (ownId > 0) {
                product.setOwnId(ownId);
            }
            long did = ApplicationUtils.getDid();
            if (did > 0) {
                product.clientId = did;
            }
            product.setId(originalProduct.id);
            ((Dao<Product, Integer>) dao).update(product);
            id = product.id;
        }
        return id;
    }

    /**
     * Returns the first match on product_id through the DAO for clazz, or null; rows past the
     * first are ignored, and a null clazz or empty id throws.
     */
    public Product findByProductId(Class<?> clazz, String productId) throws SQLException {
        if (clazz == null) {
            throw new IllegalArgumentException("T is null");
        }
        if (TextUtils.isEmpty(productId)) {
            throw new IllegalArgumentException("productId must > 0; productId = " + productId);
        }
        Dao<Product, Integer> dao = (Dao<Product, Integer>) DaoResolver.daoFor(clazz);
        QueryBuilder<Product, Integer> qb = dao.queryBuilder();
        Where<Product, Integer> where = qb.where();
        where.eq("product_id", productId);
        DaoUtils.addOwnerClientFilter(where);
        List<Product> queryList = null;
        queryList = qb.query();
        if (queryList == null || queryList.size() < 1) {
            return null;
        } else {
            return queryList.get(0);
        }
    }

    /**
     * 查询所有产品，按 type、sort_id 升序
     * 
     * @return
     * @throws SQLException
     */
    public List<Product> queryAll() throws SQLException {
        // Only DaoUtils.restrictToOwnerClient limits the rows. Sorting by type and then by sort_id
        // puts all type 1 rows before type 2 rows, with each group ordered by sort_id.
        Dao<Product, Integer> dao = (Dao<Product, Integer>) DaoResolver.daoFor(Product.class);
        QueryBuilder<Product, Integer> qb = dao.queryBuilder();
        Where<Product, Integer> where = qb.where();
        DaoUtils.restrictToOwnerClient(where);
        qb.orderBy("type", true);
        qb.orderBy("sort_id", true);
        return qb.query();
    }

}
