/*
 * Lets DefaultJsonConverter read and write Product objects under the short class name 'Product',
 * as used in ProductCatalog's product JSON. All other classes and names get the default handling.
 */
package app.memo;

import com.dralavo.android.audiomemos.util.Product;

import app.crashreport.DefaultJsonConverter;

class ProductClassMapper extends DefaultJsonConverter {
    @Override
    public Class loadClass(String name) throws ClassNotFoundException {
        if (name.equals("Product")) {
            return Product.class;
        }
        return super.loadClass(name);
    }

    @Override
    public String getClassName(Class cls) {
        if (cls.equals(Product.class)) {
            return "Product";
        }
        return super.getClassName(cls);
    }
}
