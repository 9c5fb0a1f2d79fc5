/*
 * Builds request objects for the Shopify Storefront GraphQL API through the Buy SDK. It covers
 * shop settings, collection and product listings, single products, search, customer profile and
 * orders, cart variants and recommendations. Most methods call Storefront.query with nested
 * lambdas that name every field to fetch, and they read page sizes and image sizes from
 * DataManager while building. The two mutation methods only wrap their arguments in an input
 * object and pass it to ClientMutation. Listing queries select each edge's cursor and
 * pageInfo.hasNextPage, so a caller pages by passing the last cursor it received back into the
 * same method. No state is kept between calls, so the methods can be called in any order.
 */
package com.common.app.managers;

import com.common.app.utils.CommonUtils;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.util.List;

/**
 * Holds only static factory methods and no fields, so each call builds a new query object and no
 * call depends on an earlier one. Being final and package-private, it can only be used from the
 * com.common.app.managers package. Many methods repeat nearly the same variant selection: title,
 * price, compare-at price, sku, weight and unit, availability, selected options and image. A field
 * added to one copy is fetched only by that method, so a parser shared across methods must not
 * count on it for results of the others.
 */
final class ClientQuery {

    /**
     * Requests the shop's name, description, payment settings (country code, currency code and
     * accepted card brands) and the URLs of its privacy policy and terms of service. It takes no
     * arguments, so every call produces the same query text, and the response is one shop object
     * rather than a list or a page, with no cursor or paging involved.
     */
    static Storefront.QueryRootQuery queryForShop() {
        // Of the privacy policy and terms of service, only the url field is selected. Any other
        // field of those two objects is not requested and will not be in the response built from
        // this query.
        return Storefront.query(root -> root
                .shop(shop -> shop
                        .name()
                        .description()
                        .paymentSettings(settings -> settings.countryCode().currencyCode().acceptedCardBrands())
                        .privacyPolicy(policy -> policy.url())
                        .termsOfService(terms -> terms.url())
                )
        );
    }

    /**
     * Fetches only the shop's payment settings, the same three fields that queryForShop asks for
     * but listed in a different order. Field order inside a GraphQL selection does not change
     * which values come back, so both methods give the same payment data. This method keeps the
     * response smaller when the shop name, description and policy links are not needed.
     */
    static Storefront.QueryRootQuery queryShopPaymentSettings() {
        // The trailing dot after shop chains straight into paymentSettings on the next line, so
        // the selection under shop holds paymentSettings and nothing else.
        return Storefront.query(root -> root
                .shop(shop -> shop.
                        paymentSettings(settings -> settings.acceptedCardBrands().countryCode().currencyCode())
                )
        );
    }

    /**
     * Builds one page of the shop's collections sorted by title, each with its image, its first
     * products and, for each product, its first images and variants. cursor marks where the page
     * starts; it is the cursor string of an edge from an earlier page, and the collection edges
     * here select their cursor for that purpose. The page size comes from getCollectonQueryLimit.
     * Product, image and variant counts come from the limit getters called with true. Those
     * getters are read while this method builds the query, so a later change to them affects only
     * queries built after it.
     */
    static Storefront.QueryRootQuery queryCollections(String cursor) {
        // The nested product list takes no sort key and no cursor, so it always holds the first
        // products of each collection, and only the outer collection list can be paged with
        // cursor. A collection with more products than the limit reports hasNextPage true on its
        // own product connection, and those further products need a separate collection query.
        // Product images are limited twice: the images connection gets maxWidth 750, and each
        // image's transformedSrc is bounded by THUMBNAIL_IMAGE_SIZE in height and width, as are
        // variant images.
        return Storefront.query(root -> root
                .collections(
                        allCollectionArgs -> allCollectionArgs
                                .first(DataManager.getInstance().getCollectonQueryLimit())
                                .after(cursor)
                                .sortKey(Storefront.CollectionSortKeys.TITLE)
                        , //arg
                        collectionConnection -> collectionConnection
                                .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                .edges(collectionEdge -> collectionEdge
                                        .cursor()
                                        .node(collection -> collection
                                                .title()
                                                .image(image -> image.
                                                        transformedSrc())
                                                .products(productArgs -> productArgs
                                                                .first(DataManager.getInstance().getProductQueryLimit(true)),

                                                        productConnection -> productConnection
                                                                .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                                .edges(productEdge -> productEdge
                                                                        .cursor()
                                                                        .node(product -> product
                                                                                .title()
                                                                                .descriptionHtml()
                                                                                .publishedAt()
                                                                                .updatedAt()
                                                                                .availableForSale()
                                                                                .tags()
                                                                                .images(imageArgs -> imageArgs
                                                                                                .first(DataManager.getInstance().getImageQueryLimit(true))
                                                                                                .maxWidth(750),
                                                                                        imageConnection -> imageConnection
                                                                                                .edges(imagesEdge -> imagesEdge
                                                                                                        .node(imagesDetail -> imagesDetail
                                                                                                                .transformedSrc(imageTransformArgs -> imageTransformArgs
                                                                                                                        .maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                                        .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE)))))
                                                                                .variants(variantArgs -> variantArgs
                                                                                                .first(DataManager.getInstance().getVariantQueryLimit(true)),
                                                                                        productVariantConnection -> productVariantConnection
                                                                                                .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                                                                .edges(variantEdge -> variantEdge
                                                                                                        .cursor()
                                                                                                        .node(productVariantDetail -> productVariantDetail
                                                                                                                .title()
                                                                                                                .price()
                                                                                                                .compareAtPrice()
                                                                                                                .sku()
                                                                                                                .weight()
                                                                                                                .weightUnit()
                                                                                                                .availableForSale()
                                                                                                                .selectedOptions(options -> options
                                                                                                                        .name()
                                                                                                                        .value()
                                                                                                                )
                                                                                                                .image(image -> image
                                                                                                                        .transformedSrc(args -> args
                                                                                                                                .maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                                                .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE)))
                                                                                                        )
                                                                                                )
                                                                                )
                                                                        )
                                                                )
                                                )
                                        )
                                )
                )
        );
    }

    /**
     * Fetches one page of products from the collection with the given ID, using the
     * COLLECTION_DEFAULT sort key with reverse set to true. The list therefore runs in the
     * opposite order to the collection's default order. queryProductsWithSort with
     * collectionDefault keeps reverse false, so moving a caller between the two methods flips the
     * order of the products shown. The page size comes from getProductQueryLimit(false), which is
     * not the same call as the true variant used for products nested in queryCollections. The
     * cursor of the last product edge goes back in as cursor to fetch the next page.
     */
    static Storefront.QueryRootQuery queryProducts(ID id, String cursor) {
        // node takes a single ID, and onCollection fills the selection only when that ID belongs
        // to a collection; for an ID of any other type the node in the response carries none of
        // the product fields below. Compared with queryProductsWithSort, this selection also asks
        // for vendor. Each product image's transformedSrc is requested with no size arguments, so
        // only the images connection's maxWidth of 750 limits product images here, while variant
        // images are still bounded by THUMBNAIL_IMAGE_SIZE.
        return Storefront.query(root -> root
                .node(id
                        , // arg
                        query -> query
                                .onCollection(collection -> collection
                                        .products(
                                                productArgs -> productArgs
                                                        .first(DataManager.getInstance().getProductQueryLimit(false))
                                                        .after(cursor)
                                                        .sortKey(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT)
                                                        .reverse(true),
                                                productConnection -> productConnection
                                                        .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                        .edges(productEdge -> productEdge
                                                                .cursor()
                                                                .node(product -> product
                                                                        .title()
                                                                        .descriptionHtml()
                                                                        .publishedAt()
                                                                        .updatedAt()
                                                                        .availableForSale()
                                                                        .vendor()
                                                                        .tags()
                                                                        .images(imageArgs -> imageArgs.
                                                                                        first(DataManager.getInstance().getImageQueryLimit(true))
                                                                                        .maxWidth(750),
                                                                                imageConnection -> imageConnection.edges(imageEdge -> imageEdge
                                                                                        .node(imageNode -> imageNode.transformedSrc())
                                                                                )
                                                                        )
                                                                        .variants(productVariantArgs -> productVariantArgs
                                                                                        .first(DataManager.getInstance().getVariantQueryLimit(true)),
                                                                                productVariantConnection -> productVariantConnection
                                                                                        .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                                                        .edges(variantEdge -> variantEdge
                                                                                                .cursor()
                                                                                                .node(variantDetails -> variantDetails
                                                                                                        .title()
                                                                                                        .price()
                                                                                                        .compareAtPrice()
                                                                                                        .sku()
                                                                                                        .weight()
                                                                                                        .weightUnit()
                                                                                                        .availableForSale()
                                                                                                        .selectedOptions(options -> options
                                                                                                                .name()
                                                                                                                .value()
                                                                                                        )
                                                                                                        .image(image -> image
                                                                                                                .transformedSrc(args -> args
                                                                                                                        .maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                                        .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE)))
                                                                                                )
                                                                                        )
                                                                        )
                                                                )
                                                        )
                                        )
                                )
                )
        );
    }

    /**
     * Fetches the same kind of collection page as queryProducts, but takes the sort key and
     * direction from byWay instead of fixing them. The switch maps each sorting choice to a
     * ProductCollectionSortKeys value and a reverse flag. For example, ztoa gives TITLE with
     * reverse true, and newest gives CREATED with reverse true, so the most recently created
     * product comes first. A null byWay throws NullPointerException at the switch, because
     * switching on a null enum reference does so in Java, and no query is built.
     */
    static Storefront.QueryRootQuery queryProductsWithSort(CommonUtils.collectionSortingWay byWay, ID id, String cursor) {
        // pcsKey and isDesc start with no value; every branch of the switch below, default
        // included, assigns both, which the compiler requires before they are read after the
        // switch.
        Storefront.ProductCollectionSortKeys pcsKey;
        boolean isDesc;
        // Each case ends in break, so no branch falls through into the next one and overwrites the
        // pair it just set.
        switch (byWay) {
            // collectionDefault keeps the collection's own order with reverse false, which is the
            // reverse of what queryProducts returns for the same collection.
            case collectionDefault:
                pcsKey = Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT;
                isDesc = false;
                break;
            // bestselling maps to BEST_SELLING without reversing, so the order is exactly what the
            // API gives for that key.
            case bestselling:
                pcsKey = Storefront.ProductCollectionSortKeys.BEST_SELLING;
                isDesc = false;
                break;
            // featured maps to MANUAL, the hand-set order of the collection, with no reversing.
            case featured:
                pcsKey = Storefront.ProductCollectionSortKeys.MANUAL;
                isDesc = false;
                break;
            // atoz and ztoa share the TITLE key and differ only in isDesc: false gives titles from
            // A to Z, true gives them from Z to A.
            case atoz:
                pcsKey = Storefront.ProductCollectionSortKeys.TITLE;
                isDesc = false;
                break;
            case ztoa:
                pcsKey = Storefront.ProductCollectionSortKeys.TITLE;
                isDesc = true;
                break;
            // newest and oldest both sort by CREATED; reversing it for newest puts the latest
            // products first, while oldest below keeps ascending order.
            case newest:
                pcsKey = Storefront.ProductCollectionSortKeys.CREATED;
                isDesc = true;
                break;
            case oldest:
                pcsKey = Storefront.ProductCollectionSortKeys.CREATED;
                isDesc = false;
                break;
            // pricelowtohigh and pricehightolow both use PRICE, and only pricehightolow sets
            // reverse, so the dearest product comes first there.
            case pricelowtohigh:
                pcsKey = Storefront.ProductCollectionSortKeys.PRICE;
                isDesc = false;
                break;
            case pricehightolow:
                pcsKey = Storefront.ProductCollectionSortKeys.PRICE;
                isDesc = true;
                break;
            // Any other sorting constant falls back to the collection default without reversing,
            // which gives the same result as collectionDefault.
            default:
                pcsKey = Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT;
                isDesc = false;
        }
        // The lambda passed to Storefront.query reads these two copies for sortKey and reverse, so
        // the query carries whatever the switch chose.
        Storefront.ProductCollectionSortKeys finalPcsKey = pcsKey;
        boolean finalIsDesc = isDesc;
        // Apart from sortKey and reverse, the selection matches queryProducts, except that vendor
        // is not requested, so products fetched here carry no vendor value. Paging works the same
        // way: pass the cursor of the last product edge to get the next page. Keep the same byWay
        // between pages so that consecutive pages follow one sort order. Image limits are the same
        // as in queryProducts: maxWidth 750 on product images, with no transform, and thumbnail
        // bounds on variant images.
        return Storefront.query(root -> root
                .node(id
                        , // arg
                        query -> query
                                .onCollection(collection -> collection
                                        .products(
                                                productArgs -> productArgs
                                                        .first(DataManager.getInstance().getProductQueryLimit(false))
                                                        .after(cursor)
                                                        .sortKey(finalPcsKey)
                                                        .reverse(finalIsDesc),
                                                productConnection -> productConnection
                                                        .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                        .edges(productEdge -> productEdge
                                                                .cursor()
                                                                .node(product -> product
                                                                        .title()
                                                                        .descriptionHtml()
                                                                        .publishedAt()
                                                                        .updatedAt()
                                                                        .availableForSale()
                                                                        .tags()
                                                                        .images(imageArgs -> imageArgs.
                                                                                        first(DataManager.getInstance().getImageQueryLimit(true))
                                                                                        .maxWidth(750),
                                                                                imageConnection -> imageConnection.edges(imageEdge -> imageEdge
                                                                                        .node(imageNode -> imageNode.transformedSrc())
                                                                                )
                                                                        )
                                                                        .variants(productVariantArgs -> productVariantArgs
                                                                                        .first(DataManager.getInstance().getVariantQueryLimit(true)),
                                                                                productVariantConnection -> productVariantConnection
                                                                                        .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                                                        .edges(variantEdge -> variantEdge
                                                                                                .cursor()
                                                                                                .node(variantDetails -> variantDetails
                                                                                                        .title()
                                                                                                        .price()
                                                                                                        .compareAtPrice()
                                                                                                        .sku()
                                                                                                        .weight()
                                                                                                        .weightUnit()
                                                                                                        .availableForSale()
                                                                                                        .selectedOptions(options -> options
                                                                                                                .name()
                                                                                                                .value()
                                                                                                        )
                                                                                                        .image(image -> image
                                                                                                                .transformedSrc(args -> args
                                                                                                                        .maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                                        .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE)))
                                                                                                )
                                                                                        )
                                                                        )
                                                                )
                                                        )
                                        )
                                )
                )
        );
    }

    // User Details
    static Storefront.QueryRootQuery queryUserDetails(String customerAccessToken) {
        // Looks up the customer tied to customerAccessToken and fetches the profile fields, the
        // default address and the first 25 saved addresses. The address list selects neither
        // cursor nor pageInfo, so this result cannot page past 25 addresses and does not report
        // whether more exist. The default address and each listed address ask for the same ten
        // fields, so one address reader can handle both. Every field sits under customer, so if no
        // customer is returned for the token, none of these values are present.
        return Storefront.query(root -> root
                .customer(
                        customerAccessToken,
                        customer -> customer
                                .id()
                                .firstName()
                                .lastName()
                                .email()
                                .acceptsMarketing()
                                .displayName()
                                .phone()
                                .defaultAddress(address -> address
                                        .firstName()
                                        .lastName()
                                        .address1()
                                        .address2()
                                        .phone()
                                        .company()
                                        .city()
                                        .country()
                                        .province()
                                        .zip()
                                )
                                .addresses(addressArgs -> addressArgs.first(25),
                                        connection -> connection
                                                .edges(edge -> edge
                                                        .node(node -> node
                                                                .firstName()
                                                                .lastName()
                                                                .address1()
                                                                .address2()
                                                                .phone()
                                                                .company()
                                                                .city()
                                                                .country()
                                                                .province()
                                                                .zip())
                                                )
                                )
                )
        );
    }

    //Address details
    static Storefront.QueryRootQuery queryUserAddresses(String customerAccessToken) {
        // Fetches only the customer's first 25 addresses, with the same ten fields as
        // queryUserDetails and likewise without cursor or pageInfo. The address list can be
        // refreshed this way without reloading name, email, phone, marketing consent or default
        // address.
        return Storefront.query(root -> root
                .customer(
                        customerAccessToken,
                        customer -> customer

                                .addresses(addressArgs -> addressArgs.first(25),
                                        connection -> connection
                                                .edges(edge -> edge
                                                        .node(node -> node
                                                                .firstName()
                                                                .lastName()
                                                                .address1()
                                                                .address2()
                                                                .phone()
                                                                .company()
                                                                .city()
                                                                .country()
                                                                .province()
                                                                .zip())
                                                )
                                )
                )
        );
    }

    //Login
    static Storefront.MutationQuery mutationForLoginUser(String emailId, String password) {
        // Wraps the email and password in a CustomerAccessTokenCreateInput and lets ClientMutation
        // build the mutation around it. This method makes no check of its own on either value. It
        // returns a MutationQuery rather than a QueryRootQuery, so the result has to be sent as a
        // mutation and not as a read query.
        return ClientMutation.mutationForLoginUser(new Storefront.CustomerAccessTokenCreateInput(emailId, password));
    }


    //Register User
    static Storefront.MutationQuery mutationForCreateUser(String email, String pass, String firstName, String lastName, boolean acceptsMarketing) {
        // Email and password go into the CustomerCreateInput constructor, and the first and last
        // names and the marketing consent are set afterwards on the same input. The finished input
        // is handed to ClientMutation to build the mutation.
        return ClientMutation.mutationForCreateUser(new Storefront.CustomerCreateInput(email, pass).setFirstName(firstName).setLastName(lastName).setAcceptsMarketing(acceptsMarketing));
    }

    /**
     * Fetches several collections by ID in one request through nodes. Each comes with its title,
     * handle and image, plus its first products, each product carrying images and variants sized
     * as thumbnails. Since the selection is only an onCollection fragment, an ID that is not a
     * collection yields an entry with none of these fields. withAlias("collection") is called just
     * before title, so title is requested under that alias and the response must be read with the
     * same alias. Product, image and variant counts use the limit getters with true, as the nested
     * lists in queryCollections do.
     */
    static Storefront.QueryRootQuery queryCollectionsProducts(List<ID> ids) {
        // There is no cursor parameter, so the products nested in each collection cannot be paged
        // from here. Their pageInfo.hasNextPage only reports that more exist. Product images get
        // maxWidth 750 on the connection and a transformedSrc bounded by THUMBNAIL_IMAGE_SIZE in
        // both directions, and variant images use the same thumbnail bound. The outer list follows
        // the IDs passed in, so an empty list asks for no collections at all.
        return Storefront.query(root -> root
                .nodes(ids
                        , // args
                        allCollectionArgs -> allCollectionArgs
                                .onCollection(
                                        collection -> collection.withAlias("collection")
                                                .title()
                                                .handle()
                                                .image(image -> image.transformedSrc())
                                                .products(allcollectionProductArg -> allcollectionProductArg
                                                                .first(DataManager.getInstance().getProductQueryLimit(true)),
                                                        productConnection -> productConnection
                                                                .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                                .edges(productEdge -> productEdge
                                                                        .cursor()
                                                                        .node(product -> product
                                                                                .title()
                                                                                .descriptionHtml()
                                                                                .publishedAt()
                                                                                .updatedAt()
                                                                                .availableForSale()
                                                                                .tags()
                                                                                .images(imageArgs -> imageArgs.
                                                                                                first(DataManager.getInstance().getImageQueryLimit(true))
                                                                                                .maxWidth(750),
                                                                                        imageConnection -> imageConnection
                                                                                                .edges(imagesEdge -> imagesEdge
                                                                                                        .node(imagesDetail -> imagesDetail
                                                                                                                .transformedSrc(imageTransformArgs -> imageTransformArgs
                                                                                                                        .maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                                        .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                                )))
                                                                                )
                                                                                .variants(variantArgs -> variantArgs
                                                                                                .first(DataManager.getInstance().getVariantQueryLimit(true)),
                                                                                        productVariantConnection -> productVariantConnection
                                                                                                .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                                                                .edges(productVarientEdge -> productVarientEdge
                                                                                                        .cursor()
                                                                                                        .node(productVarientNode -> productVarientNode
                                                                                                                .title()
                                                                                                                .price()
                                                                                                                .compareAtPrice()
                                                                                                                .sku()
                                                                                                                .weight()
                                                                                                                .weightUnit()
                                                                                                                .availableForSale()
                                                                                                                .selectedOptions(selectedOptions -> selectedOptions
                                                                                                                        .name()
                                                                                                                        .value()
                                                                                                                )
                                                                                                                .image(image -> image
                                                                                                                        .transformedSrc(imageArgs -> imageArgs
                                                                                                                                .maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                                                .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE))
                                                                                                                )
                                                                                                        )
                                                                                                )
                                                                                )
                                                                        )
                                                                )
                                                )
                                ) //arg

                )
        );
    }

    //Light weight query: only the first product of each collection is fetched
    static Storefront.QueryRootQuery queryCollectionsAsLight(List<ID> ids) {
        // Uses the same multi-collection lookup as queryCollectionsProducts, including the alias
        // before title, but asks each collection for first(1) instead of the product limit getter,
        // which keeps the response small. The product connection's hasNextPage then tells whether
        // the collection holds more than that single product. The variant fields are the same set
        // as in queryCollectionsProducts, listed in another order, which does not change what
        // comes back. Image and variant counts inside that one product still follow the limit
        // getters with true.
        return Storefront.query(root -> root
                .nodes(ids
                        , // args
                        allCollectionArgs -> allCollectionArgs
                                .onCollection(
                                        collection -> collection.withAlias("collection")
                                                .title()
                                                .handle()
                                                .image(image -> image.transformedSrc())
                                                .products(allcollectionProductArg -> allcollectionProductArg
                                                                .first(1),
                                                        productConnection -> productConnection
                                                                .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                                .edges(productEdge -> productEdge
                                                                        .cursor()
                                                                        .node(product -> product
                                                                                .title()
                                                                                .descriptionHtml()
                                                                                .publishedAt()
                                                                                .updatedAt()
                                                                                .availableForSale()
                                                                                .tags()
                                                                                .images(imageArgs -> imageArgs.first(DataManager.getInstance().getImageQueryLimit(true))
                                                                                                .maxWidth(750),
                                                                                        imageConnection -> imageConnection
                                                                                                .edges(imagesEdge -> imagesEdge
                                                                                                        .node(imagesDetail -> imagesDetail
                                                                                                                .transformedSrc(imageTransformArgs -> imageTransformArgs
                                                                                                                        .maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                                        .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                                )))
                                                                                )
                                                                                .variants(variantArgs -> variantArgs
                                                                                                .first(DataManager.getInstance().getVariantQueryLimit(true)),
                                                                                        productVariantConnection -> productVariantConnection
                                                                                                .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                                                                .edges(productVarientEdge -> productVarientEdge
                                                                                                        .cursor()
                                                                                                        .node(productVarientNode -> productVarientNode
                                                                                                                .title()
                                                                                                                .price()
                                                                                                                .sku()
                                                                                                                .weightUnit()
                                                                                                                .weight()
                                                                                                                .compareAtPrice()
                                                                                                                .availableForSale()
                                                                                                                .selectedOptions(selectedOptions -> selectedOptions
                                                                                                                        .name()
                                                                                                                        .value()
                                                                                                                )
                                                                                                                .image(image -> image
                                                                                                                        .transformedSrc(imageArgs -> imageArgs
                                                                                                                                .maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                                                .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE))
                                                                                                                )
                                                                                                        )
                                                                                                )
                                                                                )
                                                                        )
                                                                )
                                                )
                                ) //arg

                )
        );
    }

    /**
     * Fetches several products by ID in one request through nodes. Along with the listing fields,
     * each product comes with its online store URL, vendor and product type. This overload takes a
     * list and no cursor, so it returns just the products asked for and cannot page. The single-ID
     * overload that takes a cursor instead pages through a collection. Product images use
     * transformedSrc at scale 2 rather than a size bound. Variant images use FULL_IMAGE_IMAGE_SIZE
     * in both directions instead of the thumbnail size used by the listing queries.
     */
    static Storefront.QueryRootQuery queryProducts(List<ID> ids) {
        // Only an onProduct fragment is given, so an ID of any other type yields a node without
        // these fields. Image and variant counts come from the limit getters with true; the
        // product images connection also carries maxWidth 750.
        return Storefront.query(root -> root
                .nodes(ids

                        , // args
                        allProductArgs -> allProductArgs
                                .onProduct(product -> product
                                        .title()
                                        .descriptionHtml()
                                        .onlineStoreUrl()
                                        .vendor()
                                        .productType()
                                        .publishedAt()
                                        .updatedAt()
                                        .availableForSale()
                                        .tags()
                                        .images(imageArgs -> imageArgs
                                                        .first(DataManager.getInstance().getImageQueryLimit(true))
                                                        .maxWidth(750),
                                                imageConnection -> imageConnection
                                                        .edges(productImgEdge -> productImgEdge.node(imageTransformArgs -> imageTransformArgs
                                                                .transformedSrc(scaleArgs -> scaleArgs.scale(2)))
                                                        )
                                        )
                                        .variants(
                                                variantArgs -> variantArgs
                                                        .first(DataManager.getInstance().getVariantQueryLimit(true)),
                                                productVariantConnection -> productVariantConnection
                                                        .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                        .edges(productVarientEdge -> productVarientEdge
                                                                        .cursor()
                                                                        .node(productVarientNode -> productVarientNode
                                                                                .title()
                                                                                .price()
                                                                                .compareAtPrice()
                                                                                .sku()
                                                                                .weight()
                                                                                .weightUnit()
                                                                                .availableForSale()
                                                                                .selectedOptions(optionsArgs -> optionsArgs
                                                                                        .name()
                                                                                        .value()
                                                                                )
                                                                                .image(image -> image
                                                                                        .transformedSrc(args -> args
                                                                                                .maxHeight(DataManager.FULL_IMAGE_IMAGE_SIZE)
                                                                                                .maxWidth(DataManager.FULL_IMAGE_IMAGE_SIZE))
                                                                                )
                                                                )
                                                )
                                        )
                                )
                )
        );
    }

    /**
     * Fetches one product by ID with the fuller field set: store URL, vendor, type, images and
     * variants. Unlike queryProducts with a list, the image and variant counts come from the limit
     * getters called with false. Product images are bounded by FULL_IMAGE_IMAGE_SIZE in both
     * directions instead of scale 2. So the same product can come back with a different number of
     * images or variants, and differently sized image URLs, depending on which of the two methods
     * fetched it.
     */
    static Storefront.QueryRootQuery queryProduct(ID id) {
        // node returns the product fields only when id belongs to a product; for any other node
        // type every product field is absent. The variants connection's hasNextPage tells whether
        // the product has more variants than the count requested, and each variant edge carries a
        // cursor.
        return Storefront.query(root -> root
                .node(id

                        , // args
                        query -> query
                                .onProduct(product -> product
                                        .title()
                                        .descriptionHtml()
                                        .onlineStoreUrl()
                                        .vendor()
                                        .productType()
                                        .publishedAt()
                                        .updatedAt()
                                        .availableForSale()
                                        .tags()
                                        .images(imageArgs -> imageArgs
                                                        .first(DataManager.getInstance().getImageQueryLimit(false))
                                                        .maxWidth(750),
                                                imageConnection -> imageConnection
                                                        .edges(productImgEdge -> productImgEdge.node(imageTransformArgs -> imageTransformArgs
                                                                .transformedSrc(scaleArgs -> scaleArgs
                                                                        .maxHeight(DataManager.FULL_IMAGE_IMAGE_SIZE)
                                                                        .maxWidth(DataManager.FULL_IMAGE_IMAGE_SIZE))
                                                        ))
                                        )
                                        .variants(
                                                variantArgs -> variantArgs
                                                        .first(DataManager.getInstance().getVariantQueryLimit(false)),
                                                productVariantConnection -> productVariantConnection
                                                        .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                        .edges(productVarientEdge -> productVarientEdge
                                                                        .cursor()
                                                                        .node(productVarientNode -> productVarientNode
                                                                                .title()
                                                                                .price()
                                                                                .compareAtPrice()
                                                                                .sku()
                                                                                .weight()
                                                                                .weightUnit()
                                                                                .availableForSale()
                                                                                .selectedOptions(optionsArgs -> optionsArgs
                                                                                        .name()
                                                                                        .value()
                                                                                )
                                                                                .image(image -> image
                                                                                        .transformedSrc(args -> args
                                                                                                .maxHeight(DataManager.FULL_IMAGE_IMAGE_SIZE)
                                                                                                .maxWidth(DataManager.FULL_IMAGE_IMAGE_SIZE))
                                                                                )
                                                                )
                                                )
                                        )
                                )
                )
        );
    }


    //Search Query for product
    static Storefront.QueryRootQuery queryForSearchProduct(String searchQuery, String cursor) {
        // Runs a product search across the shop, ranked by RELEVANCE, and returns one page
        // starting after cursor. searchQuery is lowercased with the default locale before it goes
        // into the query argument. A null searchQuery throws NullPointerException at toLowerCase,
        // so no query is built. The page size comes from getSearchProductQueryLimit, which is
        // separate from the collection limits. Product images here carry neither maxWidth nor a
        // transform, unlike the collection listings, while variant images stay at thumbnail size.
        // The next page is fetched by passing the last product edge's cursor together with the
        // same searchQuery.
        return Storefront.query(root -> root
                .shop(shop -> shop
                        .products(
                                productArgs -> productArgs
                                        .first(DataManager.getInstance().getSearchProductQueryLimit())
                                        .after(cursor)
                                        .sortKey(Storefront.ProductSortKeys.RELEVANCE)
                                        .query(searchQuery.toLowerCase()),
                                productConnection -> productConnection
                                        .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                        .edges(productEdge -> productEdge
                                                .cursor()
                                                .node(product -> product
                                                        .title()
                                                        .descriptionHtml()
                                                        .publishedAt()
                                                        .updatedAt()
                                                        .availableForSale()
                                                        .tags()
                                                        .images(imageArgs -> imageArgs
                                                                        .first(DataManager.getInstance().getImageQueryLimit(true)),
                                                                imageConnection -> imageConnection
                                                                        .edges(productImgEdge -> productImgEdge.node(imageTransformArgs -> imageTransformArgs.transformedSrc()))
                                                        )
                                                        .variants(variantArgs -> variantArgs
                                                                        .first(DataManager.getInstance().getVariantQueryLimit(true)),
                                                                productVariantConnection -> productVariantConnection
                                                                        .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                                        .edges(productVarientEdge -> productVarientEdge
                                                                                        .cursor()
                                                                                        .node(productVarientNode -> productVarientNode
                                                                                                .title()
                                                                                                .price()
                                                                                                .compareAtPrice()
                                                                                                .sku()
                                                                                                .weight()
                                                                                                .weightUnit()
                                                                                                .availableForSale()
                                                                                                .selectedOptions(optionsArgs -> optionsArgs
                                                                                                        .name()
                                                                                                        .value()
                                                                                                )
                                                                                                .image(image -> image
                                                                                                        .transformedSrc(args -> args
                                                                                                                .maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                                .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE))
                                                                                                )
                                                                                )
                                                                )
                                                        )
                                                )
                                        )
                        )
                )
        );
    }

    //Combines a collection node and a product node in one query, using aliases
    static Storefront.QueryRootQuery multiquerytest(List<ID> colid, List<ID> productid) {
        // Only the first element of each list is used, and an empty list throws
        // IndexOutOfBoundsException from get(0). The aliases "collection" and "product" tag the
        // two node fields, so the response must be read through those alias names, not through
        // the plain field name.
        return Storefront.query(root -> root
                .withAlias("collection").node(colid.get(0)

                        , // args
                        query -> query
                                .onCollection(collection -> collection
                                        .title()
                                )
                )
                .withAlias("product").node(productid.get(0)

                        , // args
                        query -> query
                                .onProduct(product -> product
                                        .title()
                                )
                )
        );
    }


    /**
     * Fetches one page of up to 24 orders for the customer, newest first, by reversing the
     * PROCESSED_AT sort. Paging starts after cursor, and each order carries up to 25 line items.
     */
    static Storefront.QueryRootQuery queryForCustomerOrders(String customerAccessToken, String cursor) {
        // The page size here is the static DataManager.QUERY_LIMIT_ORDER_COUNT, not one of the
        // instance getters the product queries use. Order edges select no cursor and the
        // connection selects no pageInfo, so the response itself carries no cursor or hasNextPage
        // value. Each line item's variant brings its price, compare-at price, selected options and
        // an image whose transformedSrc has no size bound. The shipping address adds formattedArea
        // to the ten address fields used in the customer queries.
        return Storefront.query(root -> root
                .customer(
                        customerAccessToken,
                        customer -> customer
                                .orders(
                                        orderArgs -> orderArgs
                                                .first(DataManager.QUERY_LIMIT_ORDER_COUNT)
                                                .after(cursor)
                                                .sortKey(Storefront.OrderSortKeys.PROCESSED_AT)
                                                .reverse(true)
                                        ,
                                        orderConnection -> orderConnection
                                                .edges(orderEdge -> orderEdge
                                                        .node(order -> order
                                                                .currencyCode()
                                                                .customerLocale()
                                                                .customerUrl()
                                                                .phone()
                                                                .orderNumber()
                                                                .processedAt()
                                                                .subtotalPrice()
                                                                .totalPrice()
                                                                .statusUrl()
                                                                .totalShippingPrice()
                                                                .totalRefunded()
                                                                .totalTax()
                                                                .lineItems(
                                                                        lineItemsArgs -> lineItemsArgs.first(25),
                                                                        lineItemsConnections -> lineItemsConnections
                                                                                .edges(lineItemsEdge -> lineItemsEdge
                                                                                        .node(lineItemNode -> lineItemNode
                                                                                                .quantity()
                                                                                                .title()
                                                                                                .variant(variantNode -> variantNode
                                                                                                        .price()
                                                                                                        .image(variantImageNode -> variantImageNode
                                                                                                                .transformedSrc()
                                                                                                        )
                                                                                                        .compareAtPrice()
                                                                                                        .selectedOptions(selectOptions -> selectOptions
                                                                                                                .name()
                                                                                                                .value()
                                                                                                        )
                                                                                                )
                                                                                        )
                                                                                )
                                                                )
                                                                .shippingAddress(shippingaddress -> shippingaddress
                                                                        .firstName()
                                                                        .lastName()
                                                                        .address1()
                                                                        .address2()
                                                                        .phone()
                                                                        .company()
                                                                        .city()
                                                                        .country()
                                                                        .province()
                                                                        .zip()
                                                                        .formattedArea()
                                                                )
                                                        )
                                                )
                                )
                )
        );
    }

    //Latest Cart query to update the cart.
    static Storefront.QueryRootQuery queryProductsForLatestCart(List<ID> variants_ids) {
        // Fetches current data for the given variant IDs in one request, giving live price,
        // compare-at price, availability, options and a thumbnail image for each. Each variant
        // also brings the title of the product it belongs to, so a product name can be shown
        // without a second query. The selection is only an onProductVariant fragment, so an ID of
        // any other type yields an entry without these fields. No count or paging argument
        // applies; the request covers exactly the IDs in the list.
        return Storefront.query(root -> root
                .nodes(variants_ids
                        , // args
                        query -> query
                                .onProductVariant(variant -> variant
                                        .title()
                                        .price()
                                        .compareAtPrice()
                                        .sku()
                                        .weight()
                                        .weightUnit()
                                        .availableForSale()
                                        .selectedOptions(optionsArgs -> optionsArgs
                                                .name()
                                                .value()
                                        )
                                        .image(image -> image
                                                .transformedSrc(args -> args
                                                        .maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                        .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE))
                                        )
                                        .product(product -> product
                                                .title()
                                        )
                                )
                )
        );
    }


    //Product Recommendation
    static Storefront.QueryRootQuery queryForProductRecommendation(ID id) {
        // Asks the API for products recommended for the product with the given ID. Each
        // recommended product comes with one image and one variant, both bounded to
        // THUMBNAIL_IMAGE_SIZE. Only first(1) variant is requested, so a price read from it is
        // that first variant's price, not necessarily the lowest. pageInfo.hasNextPage on the
        // variants shows whether the product has others. No count is set for the recommendations
        // themselves, so their number is whatever the API returns.
        return Storefront.query(root -> root
                .productRecommendations(
                        id
                        , // arg
                        query -> query
                                .title()
                                .vendor()
                                .productType()
                                .availableForSale()
                                .images(imageArgs -> imageArgs
                                                .first(1)
                                                .maxWidth(750),
                                        imageConnection -> imageConnection.edges(imageEdge -> imageEdge
                                                .node(imageNode -> imageNode.transformedSrc(imageTransformArgs -> imageTransformArgs
                                                                .maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                        )
                                                )
                                        )
                                )
                                .variants(productVariantArgs -> productVariantArgs
                                                .first(1),
                                        productVariantConnection -> productVariantConnection
                                                .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                .edges(productVarientEdge -> productVarientEdge
                                                        .cursor()
                                                        .node(productVarientNode -> productVarientNode
                                                                .title()
                                                                .price()
                                                                .compareAtPrice()
                                                                .sku()
                                                                .weight()
                                                                .weightUnit()
                                                                .availableForSale()
                                                                .selectedOptions(selectedOptionArgs -> selectedOptionArgs.name().value()
                                                                )
                                                                .image(image -> image
                                                                        .transformedSrc(imageTransform -> imageTransform
                                                                                .maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE))
                                                                )
                                                        )
                                                )
                                )
                )
        );
    }

    //Menu query: one product per collection with thumbnail images

    static Storefront.QueryRootQuery queryCollectionsProductsForMenu(List<ID> ids) {
        // Fetches the listed collections with a thumbnail-sized collection image and one product
        // each, carrying that product's first image and first variant. Unlike
        // queryCollectionsAsLight, it sets no alias, so title is read under its plain name. Its
        // collection image is also bounded to THUMBNAIL_IMAGE_SIZE instead of being left
        // untransformed. No limit getter is read here; every count is fixed at one, so the size of
        // the response depends only on the number of IDs. The product connection's hasNextPage
        // still tells whether a collection holds more than the one product fetched.
        return Storefront.query(root -> root
                .nodes(ids
                        , // arg
                        query -> query
                                .onCollection(
                                        collection -> collection
                                                .title()
                                                .handle()
                                                .image(image -> image.transformedSrc(imageTranform -> imageTranform.maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                        .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE))
                                                )
                                                .products(allcollectionProductArg -> allcollectionProductArg.first(1),
                                                        productConnection -> productConnection
                                                                .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                                .edges(productEdge -> productEdge
                                                                        .cursor()
                                                                        .node(product -> product
                                                                                .title()
                                                                                .descriptionHtml()
                                                                                .publishedAt()
                                                                                .updatedAt()
                                                                                .availableForSale()
                                                                                .tags()
                                                                                .images(imageArgs -> imageArgs
                                                                                                .first(1)
                                                                                                .maxWidth(750),
                                                                                        imageConnection -> imageConnection.edges(imageEdge -> imageEdge
                                                                                                .node(imageNode -> imageNode.transformedSrc(imageTransformArgs -> imageTransformArgs.maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                        .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                )
                                                                                        )
                                                                                )
                                                                                )
                                                                                .variants(variantArgs -> variantArgs.first(1),
                                                                                        productVariantConnection -> productVariantConnection
                                                                                                .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                                                                .edges(productVarientEdge -> productVarientEdge
                                                                                                        .cursor()
                                                                                                        .node(productVarientNode -> productVarientNode
                                                                                                                .title()
                                                                                                                .price()
                                                                                                                .compareAtPrice()
                                                                                                                .sku()
                                                                                                                .weight()
                                                                                                                .weightUnit()
                                                                                                                .availableForSale()
                                                                                                                .selectedOptions(selectedOptionsArgs -> selectedOptionsArgs.name().value()
                                                                                                                )
                                                                                                                .image(image -> image.transformedSrc(imageTransform -> imageTransform.maxHeight(DataManager.THUMBNAIL_IMAGE_SIZE)
                                                                                                                        .maxWidth(DataManager.THUMBNAIL_IMAGE_SIZE))
                                                                                                                )
                                                                                                        )
                                                                                                )
                                                                                )
                                                                        )
                                                                )
                                                )
                                ) //arg
                )
        );
    }

    /**
     * Fetches one product by ID with the same fields and image sizes as queryProduct. The only
     * difference is the image count, which comes from getImageQueryLimit(true) where queryProduct
     * uses false. The variant count still uses getVariantQueryLimit(false), so variants come back
     * in the same number as with queryProduct. Product and variant images are both bounded by
     * FULL_IMAGE_IMAGE_SIZE in height and width.
     */
    static Storefront.QueryRootQuery queryProductAsLight(ID id) {
        // As with queryProduct, an ID of another node type gives a node with none of these fields,
        // and the variants connection's hasNextPage shows whether more variants exist than were
        // requested.
        return Storefront.query(root -> root
                .node
                        (id
                                , // args
                                allProductArgs -> allProductArgs
                                        .onProduct(product -> product
                                                .title()
                                                .descriptionHtml()
                                                .onlineStoreUrl()
                                                .vendor()
                                                .productType()
                                                .publishedAt()
                                                .updatedAt()
                                                .availableForSale()
                                                .tags()
                                                .images(imageArgs -> imageArgs
                                                                .first(DataManager.getInstance().getImageQueryLimit(true))
                                                                .maxWidth(750),
                                                        imageConnection -> imageConnection
                                                                .edges(productImgEdge -> productImgEdge.node(imageTransformArgs -> imageTransformArgs
                                                                        .transformedSrc(scaleArgs -> scaleArgs
                                                                                .maxHeight(DataManager.FULL_IMAGE_IMAGE_SIZE)
                                                                                .maxWidth(DataManager.FULL_IMAGE_IMAGE_SIZE))
                                                                )
                                                        )
                                                )
                                                .variants(
                                                        variantArgs -> variantArgs
                                                                .first(DataManager.getInstance().getVariantQueryLimit(false)),
                                                        productVariantConnection -> productVariantConnection
                                                                .pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                                .edges(productVarientEdge -> productVarientEdge
                                                                        .cursor()
                                                                        .node(productVarientNode -> productVarientNode
                                                                                .title()
                                                                                .price()
                                                                                .compareAtPrice()
                                                                                .sku()
                                                                                .weight()
                                                                                .weightUnit()
                                                                                .availableForSale()
                                                                                .selectedOptions(optionsArgs -> optionsArgs
                                                                                        .name()
                                                                                        .value()
                                                                                )
                                                                                .image(image -> image
                                                                                        .transformedSrc(args -> args
                                                                                                .maxHeight(DataManager.FULL_IMAGE_IMAGE_SIZE)
                                                                                                .maxWidth(DataManager.FULL_IMAGE_IMAGE_SIZE))
                                                                                )
                                                                )
                                                )
                                        )
                        )
                )
        );
    }


}
