/*
 * Wires the online receipt service client for dependency injection. A URL interceptor reads the
 * service address from the licence repository, and a token wrapper reads the bearer token from it.
 * Both feed one OkHttp client together with Sentry tracing and body logging. Retrofit is first
 * built with a placeholder base URL and Gson, then copied with that client, and the resulting
 * instance creates the OnlineReceiptAPI. Singleton scope makes all of these shared except the
 * unnamed base Retrofit.
 */
package com.tormetra.android.pos.print;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.util.UrlInterceptor;
import com.tormetra.android.ssl.OkHttp;

import dagger.Module;
import dagger.Provides;

import io.sentry.okhttp.SentryOkHttpEventListener;
import io.sentry.okhttp.SentryOkHttpInterceptor;

import java.util.Objects;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.aaronhe.threetengson.ThreeTenGsonAdapter;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent.class)
public class OnlineReceiptApiModule {

	@Provides
	@Singleton
	HttpLoggingInterceptor providesLoggingInterceptor() {
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		// BODY level logs headers and full request and response bodies for every call through this
		// client.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep the bearer token out of the logs
		loggingInterceptor.redactHeader("Authorization");
		return loggingInterceptor;
	}

	@Provides
	@Named("online-receipt-url-interceptor")
	@Singleton
	UrlInterceptor providesOnlineReceiptBaseUrlInterceptor(LicenceRepository licenceRepository) {
		// The URL is passed as a method reference rather than a value, so the repository is
		// queried whenever the interceptor calls it.
		return new UrlInterceptor(licenceRepository::getReceiptServiceUrl);
	}

	@Provides
	@Singleton
	TokenWrapper providesBearerToken(LicenceRepository licenceRepository) {
		// A null token from the repository becomes an empty string, and the header is then just
		// "Bearer " with nothing after it. The lookup runs on each getToken call.
		return new TokenWrapper( () -> Objects.requireNonNullElse(licenceRepository.getReceiptServiceToken(), "") );
	}

	@Provides
	@Named("online-receipt-http-client")
	@Singleton
	OkHttpClient providesHttpClient(HttpLoggingInterceptor loggingInterceptor,
									@Named("online-receipt-url-interceptor") UrlInterceptor urlInterceptor,
									TokenWrapper bearerToken) {

		final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
		OkHttp.ensureSSLCommunication(httpClientBuilder);
		// Interceptors run in the order they are added: URL rewrite first, then Sentry, then the
		// auth header, then logging. The logger therefore sees the final URL and the added,
		// redacted Authorization header.
		httpClientBuilder.addInterceptor(urlInterceptor);
		httpClientBuilder.addInterceptor(new SentryOkHttpInterceptor());
		httpClientBuilder.eventListener(new SentryOkHttpEventListener());
		// Adds the header to every request using the token read at that moment, so a changed token
		// in the repository applies from the next call.
		Interceptor interceptor = chain -> {
			Request originalRequest = chain.request();
			Request.Builder requestBuilder = originalRequest.newBuilder()
					.addHeader("Authorization", "Bearer " + bearerToken.getToken());
			Request newRequest = requestBuilder.build();
			return chain.proceed(newRequest);
		};
		httpClientBuilder.addInterceptor(interceptor);
		httpClientBuilder.addInterceptor(loggingInterceptor);
		return httpClientBuilder.build();
	}

	@Provides
	@Singleton
	Gson providesGson() {

		GsonBuilder builder = new GsonBuilder()
				.setLenient(); //accept malformed JSON, otherwise error "Use JsonReader.setLenient(true) to accept malformed JSON" will occur

		return ThreeTenGsonAdapter.registerAll(builder).create();
	}

	@Provides
	Retrofit providesRetrofit(Gson gson) {

		// whatever URL is used here, it will be replaced by UrlInterceptor,
		// see providesOnlineReceiptBaseUrlInterceptor

		return new Retrofit.Builder()
				.baseUrl("https://localhost/")
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
	}

	@Provides
	@Named("online-receipt-retrofit")
	@Singleton
	Retrofit providesOnlinereceiptRetrofitClient(Retrofit retrofit,
												 @Named("online-receipt-http-client") OkHttpClient okHttpClient) {

		// newBuilder keeps the base URL and Gson converter and only swaps in the named HTTP
		// client.
		return retrofit.newBuilder()
				.client(okHttpClient)
				.build();
	}

	@Provides
	@Singleton
	OnlineReceiptAPI providesApiService(@Named("online-receipt-retrofit") Retrofit retrofit) {
		return retrofit.create(OnlineReceiptAPI.class);
	}
}
