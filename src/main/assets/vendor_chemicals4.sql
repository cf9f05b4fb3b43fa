INSERT INTO bt_vendor_chemicals (id, chemicalName, linearFormula, weight, vendorId, sku, url) VALUES
(401, 'Imidazole', 'C3H4N2', 68.08, 5, 'D5-0401', 'https://www.vendor-five.example/product/D5-0401'),
(402, 'Urea', 'NH2CONH2', 60.06, 5, 'D5-0402', 'https://www.vendor-five.example/product/D5-0402'),
(403, 'Guanidine hydrochloride', 'NH2C(=NH)NH2·HCl', 95.53, 5, 'D5-0403', 'https://www.vendor-five.example/product/D5-0403')
