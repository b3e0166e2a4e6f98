/*
 * Wraps the Play Billing client for one in-app product that removes ads. Init connects and, once
 * setup succeeds, checks the products already owned. Start launches the purchase flow, rebuilding
 * the client if it is not ready, and later results arrive at onPurchasesUpdated. Every path goes
 * through handlePurchases, which verifies each purchase's RSA signature and either acknowledges it
 * or directly tells MainActivity, plus the DetailFragment stored by Start, that ads are closed.
 * Init must run before Start, because Start reads billingClient, and Destroy ends the connection.
 */
package alnoria.common.code;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class iapManager    implements PurchasesUpdatedListener
{
    /**
     * The single product id that initiatePurchase queries and buys and that handlePurchases
     * matches against each purchase.
     */
    public static final String PRODUCT_ID = "close.ad";
    private MainActivity m_pParent;
    /**
     * Null until Start stores the fragment that asked to buy; both completion paths check it for
     * null before updating it.
     */
    private DetailFragment m_DetailFragment;
    /**
     * Created in Init and replaced by a new client in Start when not ready; acknowledgement and
     * purchase queries always use whichever instance is current.
     */
    private BillingClient billingClient;

    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";

    public iapManager(MainActivity pParent)
    {
        m_DetailFragment = null;
        m_pParent = pParent;
    }

    public void Init()
    {
        // setListener(this) routes every purchase result to onPurchasesUpdated, and
        // enablePendingPurchases is required by this library's builder.
        billingClient = BillingClient.newBuilder(m_pParent)
                .enablePendingPurchases()
                .setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.d("billingClient", "In-app Billing is set up OK");
                    // check if in-app is paid, then do not show ad
                    Purchase.PurchasesResult mPurchaseQuery;
                    List<Purchase> listPurchases;
                    //Query for our product if already bought
                    mPurchaseQuery = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    // queryPurchases answers synchronously with the owned in-app purchases, so a
                    // product bought earlier restores the ad-free state at startup; a null or
                    // empty list changes nothing.
                    listPurchases = mPurchaseQuery.getPurchasesList();
                    if((listPurchases!=null)&&(listPurchases.size()> 0))
                    {
                        Log.d("billingClient", "Purchase list size: "+listPurchases.size());
                        //If list size>0 ==> it is purchased, if =0 ==> not purchase
                        handlePurchases(listPurchases);
                    }
                }
            }
            // A lost connection is not retried here; the next Start finds the client not ready and
            // builds a new one.
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }
        });
    }
    public void Destroy()
    {
        if(billingClient != null)
            billingClient.endConnection();
    }
    /**
     * The fragment is stored before the flow starts, so the acknowledgement callback that may
     * follow can update it.
     */
    public void Start(DetailFragment pParent)
    {
        m_DetailFragment = pParent;
        if(billingClient.isReady())
        {
            initiatePurchase();
        }
        else
        {
            billingClient = BillingClient.newBuilder(m_pParent)
                    .enablePendingPurchases()
                    .setListener(this).build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        initiatePurchase();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                }
            });
        }
    }

    /**
     * Queries details for the one product and launches the purchase screen with the first result;
     * a failed or empty query silently does nothing, and the purchase outcome arrives later in
     * onPurchasesUpdated.
     */
    private void initiatePurchase() {
        List<String> skuList = new ArrayList<>();
        skuList.add(PRODUCT_ID);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.

                        if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null
                                && skuDetailsList.size() > 0) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(0))
                                .build();
                            billingClient.launchBillingFlow(m_pParent, flowParams);
                        }
                    }
                });
    }

    /**
     * After a successful acknowledgement, marks ads closed in MainActivity and the fragment; any
     * other response leaves the state unchanged, and the purchase stays unacknowledged until
     * handlePurchases sees it again, for example on the next Init.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
            {
                //Update status of ad
                m_pParent.iapCloseAdComplete();
                if(m_DetailFragment != null)
                    m_DetailFragment.UpdateAfterCloseAd();

            }
        }
    };


    /**
     * Acts only on purchases of the product in the PURCHASED state; PENDING and UNSPECIFIED_STATE
     * purchases, and other products, are passed over.
     */
    void handlePurchases(List<Purchase>  purchases) {
        for(Purchase purchase:purchases) {
            Log.d("billingClient", "handlePurchase Sku: "+purchase.getSku());
            if (PRODUCT_ID.equals(purchase.getSku()) &&
                    purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                //Verify here
                if(!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()))
                    return;
                // Reached only after the signature check passed; a failed check returns from
                // handlePurchases at once, so the rest of the list is not examined.
                if(!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                }
                else {
                    //Update status of purchased
                    m_pParent.iapCloseAdComplete();
                    if(m_DetailFragment != null)
                        m_DetailFragment.UpdateAfterCloseAd();
                }
            } else if (PRODUCT_ID.equals(purchase.getSku()) &&
                    purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

            }
            else if (PRODUCT_ID.equals(purchase.getSku()) &&
                    purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {

            }
        }
    }


    /**
     * Checks the purchase against the base64 public key string embedded here; a key that cannot be
     * parsed raises IOException, which becomes false.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            // To get key go to Developer Console > Select your app > Development Tools > Services & APIs.
            String base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp7mCZ2q6lVwf+ZObQebmUKclc+kFJXE3/Ywp87dcxOyqX4BG06nsW4HhOzTSSE7uL7NtBKDFA3zK+eb95WNde3v489lXxTILPO4pF9cBPqOrZw9QWbJzg/uQ/rygy5xOX8h5biFYUAqsE4dY+0LrUwP7PnJKh0/6r0Yykereb1gqILZO60xeSj3f7k0PCrwnN20Bd4c12y0v+fRqLVFq9P9QFgYlompLU/cYVF7EeEDpK3kFd/M5H7hUqmYfmacGV/+4ALLC5COOt+0f/WSUG8xlXTr0Z6HYobw9EmL7Lrn0COWQ/reRwBXyYpYZJVM2cgU19MTIPnQb2q/xPBQQ7QIDAQAB";
            return verifyPurchase(base64Key, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }


    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // TextUtils.isEmpty is true for null or zero-length text, so a missing signature, key or
        // data fails before any decoding.
        if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)) {
            return false;
        }

        PublicKey key = generatePublicKey(base64PublicKey);
        return verify(key, signedData, signature);
    }

    public static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            // The base64 text decodes to an X.509-encoded key that the RSA key factory turns into
            // a PublicKey; an invalid spec becomes IOException for verifyValidSignature to turn
            // into false.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));

        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Malformed base64 in the signature counts as a failed check rather than an error.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(publicKey);
            // The signed JSON is hashed as bytes in the platform's default charset and checked
            // against the decoded signature with SHA1withRSA; a bad key or a signature error
            // returns false, while a missing algorithm is rethrown unchecked.
            signatureAlgorithm.update(signedData.getBytes());

            if (!signatureAlgorithm.verify(signatureBytes)) {
                Log.d("billingClient", "Verify not valid");
                Log.d("billingClient", "signature = " + signature);
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            return false;
        } catch (SignatureException e) {
            return false;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A successful result with a purchase list goes straight to handlePurchases;
        // ITEM_ALREADY_OWNED triggers a fresh query of owned purchases, so buying again still
        // unlocks, while cancellation and other codes change nothing.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                && purchases != null) {
            handlePurchases(purchases);
        }
        else
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Query queryPurchases and handle purchase history.
            Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
            if(alreadyPurchases!=null)
            {
                handlePurchases(alreadyPurchases);
            }

        } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
        } else {
            // Handle any other error codes.
        }
    }
}
