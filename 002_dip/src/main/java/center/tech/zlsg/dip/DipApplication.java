/*
 * Boots the Spring application whose controllers and DAOs live in the subpackages below.
 */
package center.tech.zlsg.dip;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DipApplication {

	public static void main(String[] args) {
		SpringApplication.run(DipApplication.class, args);
	}

}
