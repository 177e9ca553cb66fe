/*
 * Builds the AWS access used with the mapper classes: Cognito caching credentials for ap-south-1
 * and one shared DynamoDBMapper over an AmazonDynamoDBClient. Callers get the single Manager
 * through objectCreationMethod, pass getCredentials(context) into initDynamoClient and use the
 * mapper it returns. The client and mapper live in static fields that Companion can also read and
 * replace. The credentials given to the first initDynamoClient call are the ones that stay in use.
 * The "cognito" and "dynamodb" HostSettings entries can point either service at another address.
 */
package com.syroza.internetofthings.dynamodbMapper;

import android.content.Context;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.utility.HostSettings;

public final class Manager {
    /**
     * Read and written only through Companion getClient/setClient; initDynamoClient never touches
     * it.
     */
    private static AmazonDynamoDBClient client;
    private static AmazonDynamoDBClient dynamoDBClient;
    private static DynamoDBMapper dynamoDBMapper;
    public static final Companion Companion = new Companion();

    private Manager() {
    }

    /**
     * Builds a new provider on every call from the pool id in EmailUtil.DYNAMO_DB_CREDENTIALS. The
     * caching provider keeps the identity it obtains in app storage, so later providers can reuse
     * it.
     */
    public final CognitoCredentialsProvider getCredentials(Context context) {
        return credentialsProvider(context, EmailUtil.DYNAMO_DB_CREDENTIALS, Regions.AP_SOUTH_1); // Mumbai
    }

    /**
     * The Cognito credentials every AWS client here uses. With the "cognito" host setting the
     * identity client talks to that address instead of the region's own.
     */
    public static CognitoCachingCredentialsProvider credentialsProvider(Context context, String identityPoolId, Regions region) {
        // With no override set, the provider talks to Cognito in the given region.
        String endpoint = HostSettings.get("cognito", null);
        if (endpoint == null) {
            return new CognitoCachingCredentialsProvider(context, identityPoolId, region);
        }
        // Anonymous credentials suffice for the identity client. The region is set before the
        // endpoint so that the endpoint override is the one left in effect.
        AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
        identityClient.setRegion(Region.getRegion(region));
        identityClient.setEndpoint(endpoint);
        // The nulls stand for the account id, both role ARNs and the STS client. With no role
        // ARNs, the provider gets its credentials from the identity client alone.
        return new CognitoCachingCredentialsProvider(context, null, identityPoolId, null, null, identityClient, null);
    }

    /**
     * Returns the cached mapper. The provider argument is used only when the client or mapper is
     * null, such as on the first call or after Companion has cleared one of them; once both exist,
     * any later provider is ignored.
     */
    public final DynamoDBMapper initDynamoClient(CognitoCachingCredentialsProvider cognitoCachingCredentialsProvider) {
        if (dynamoDBClient == null || dynamoDBMapper == null) {
            dynamoDBClient = new AmazonDynamoDBClient(cognitoCachingCredentialsProvider);
            dynamoDBClient.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
            // A non-null "dynamodb" override replaces the regional endpoint set just above, so
            // setRegion must stay before it.
            if (HostSettings.get("dynamodb", null) != null) {
                dynamoDBClient.setEndpoint(HostSettings.get("dynamodb", null));
            }
            if (dynamoDBClient == null) {
                Log.d("TAG==", "Client is null");
            }
            // The mapper is built over the client just configured, so it picks up that client's
            // region and any endpoint override.
            dynamoDBMapper = DynamoDBMapper.builder().dynamoDBClient(dynamoDBClient).build();
            if (dynamoDBMapper == null) {
                Log.d("TAG==", "Mapper is null");
            }
        }
        if (dynamoDBMapper == null) {
            Log.d("TAG==", "Client not null but Mapper is null");
            dynamoDBMapper = DynamoDBMapper.builder().dynamoDBClient(dynamoDBClient).build();
        }
        return dynamoDBMapper;
    }

    /**
     * Static shortcut to Companion.objectCreationMethod; both return the same Manager.
     */
    public static Manager objectCreationMethod() {
        return Companion.objectCreationMethod();
    }

    /**
     * Exposes the static fields. Setting either the mapper or the DynamoDB client to null makes
     * the next initDynamoClient rebuild both with whatever provider it is given.
     */
    public static final class Companion {
        private Companion() {
        }

        public final AmazonDynamoDBClient getDynamoDBClient() {
            return Manager.dynamoDBClient;
        }

        public final void setDynamoDBClient(AmazonDynamoDBClient amazonDynamoDBClient) {
            Manager.dynamoDBClient = amazonDynamoDBClient;
        }

        public final DynamoDBMapper getDynamoDBMapper() {
            return Manager.dynamoDBMapper;
        }

        public final void setDynamoDBMapper(DynamoDBMapper dynamoDBMapper) {
            Manager.dynamoDBMapper = dynamoDBMapper;
        }

        public final AmazonDynamoDBClient getClient() {
            return Manager.client;
        }

        public final void setClient(AmazonDynamoDBClient amazonDynamoDBClient) {
            Manager.client = amazonDynamoDBClient;
        }

        /**
         * Logs on every call, but no new Manager is created, because the instance always comes
         * from InstanceHolder.
         */
        public final Manager objectCreationMethod() {
            Log.d("TAG==", "Creating Manager instance");
            return InstanceHolder.instance.getManager();
        }
    }

    /**
     * Holds the one Manager, created when InstanceHolder is first initialized on the first
     * objectCreationMethod call. The private Manager constructor keeps other classes from creating
     * more.
     */
    public static final class InstanceHolder {
        public static final InstanceHolder instance = new InstanceHolder();
        public static final Manager manager = new Manager();

        private InstanceHolder() {
        }

        public final Manager getManager() {
            return manager;
        }
    }
}
