// The example caller from README: starts the library (pointed at the stand-ins by the settings that
// pom.xml's `example` run passes), logs in as a guest and prints the pedal catalogue and the
// connected pedals.
import com.fentatec.neuromultiplatform.di.initKoin
import com.fentatec.neuromultiplatform.domain.usecases.auth.GuestLogInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetConnectedPedalsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetPedalCatalogUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.system.exitProcess

fun main(): Unit = runBlocking {
    initKoin()
    val logIn = GuestLogInUseCase().execute()
    println("Guest log-in: ${(logIn as? Result.Error)?.error ?: "ok"}")
    val catalog = GetPedalCatalogUseCase().execute().first()
    println("Pedal catalogue (${catalog.pedalTypes.size}):")
    catalog.pedalTypes.forEach { println("  ${it.productId} ${it.name}") }
    // The device scan connects the pedals it finds within a few seconds.
    val pedals = withTimeoutOrNull(10_000) { GetConnectedPedalsUseCase().execute().first { it.isNotEmpty() } }.orEmpty()
    println("Connected pedals (${pedals.size}):")
    pedals.forEach { println("  ${it.name} (${it.type.name}, product ${it.type.productId}) ${it.connectionState}") }
    exitProcess(0)
}
